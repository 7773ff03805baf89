// Page side of the server's web sockets (stand-in for the outside library's client script): connects
// to the page's socket path, applies the server's calls, binds element events and answers queries.
// Needs jQuery loaded first. Use: lannefen_connect("/login/ws"); lannefen_raiseEvent(name, params).
(function () {
    var socket = null;
    var pending = [];

    function send(message) {
        var text = JSON.stringify(message);
        if (socket && socket.readyState === 1)
            socket.send(text);
        else if (!socket || socket.readyState === 0)
            pending.push(text);
    }

    // the element with this id; ids are matched without regard to case when no exact match exists
    function findElement(id) {
        var e = document.getElementById(id);
        if (!e) {
            var lower = String(id).toLowerCase();
            $('[id]').each(function () {
                if (this.id.toLowerCase() === lower) {
                    e = this;
                    return false;
                }
            });
        }
        return e;
    }

    function answer(fid, compute) {
        function ok(v) { send({ fid: fid, value: v === undefined ? null : v }); }
        function fail(err) { send({ fid: fid, error: String(err && err.message || err) }); }
        try {
            var v = compute();
            if (v && typeof v.then === 'function')
                v.then(ok, fail);
            else
                ok(v);
        } catch (err) {
            fail(err);
        }
    }

    function bind(id, ev) {
        var e = findElement(id);
        var realId = e ? e.id : id;
        var selector = '[id="' + String(realId).replace(/["\\]/g, '\\$&') + '"]';
        $(document).on(ev, selector, function (event) {
            send({ event: id + '_' + ev, params: {
                which: event.which, target: this.id, pageX: event.pageX, pageY: event.pageY,
                metaKey: event.metaKey, ctrlKey: event.ctrlKey, shiftKey: event.shiftKey, altKey: event.altKey } });
        });
    }

    function apply(call) {
        var run;
        switch (call.op) {
            case 'el':
                run = function () {
                    var j = $(findElement(call.id));
                    return j[call.m].apply(j, call.a);
                };
                break;
            case 'eval':
                run = function () { return new Function(call.js).apply(window, call.a); };
                break;
            case 'run':
                run = function () {
                    var f = window[call.f];
                    if (typeof f !== 'function')
                        throw new Error('no function ' + call.f);
                    return f.apply(window, call.a);
                };
                break;
            case 'alert':
                run = function () { alert(call.s); };
                break;
            case 'bind':
                run = function () { bind(call.id, call.ev); };
                break;
            default:
                return;
        }
        if (call.fid !== undefined) {
            answer(call.fid, run);
        } else {
            try {
                run();
            } catch (err) {
                if (window.console)
                    console.error('server call failed', call, err);
            }
        }
    }

    // Connects to the socket path (absolute like "/login/ws" or relative to the page).
    window.lannefen_connect = function (path) {
        var url = new URL(path, window.location.href);
        url.protocol = url.protocol === 'https:' ? 'wss:' : 'ws:';
        socket = new WebSocket(url.href);
        socket.onopen = function () {
            while (pending.length > 0)
                socket.send(pending.shift());
            setInterval(function () { send({ ping: 1 }); }, 30000);
        };
        socket.onmessage = function (m) {
            var calls = JSON.parse(m.data);
            for (var i = 0; i < calls.length; i++)
                apply(calls[i]);
        };
        socket.onclose = function () {
            if (window.console)
                console.log('web socket closed');
        };
        return socket;
    };

    // Leaving the page closes its socket, so that the class's disconnected sub runs; a page shown
    // again from the back-forward cache is loaded anew, with a new socket.
    window.addEventListener('pagehide', function () {
        if (socket)
            socket.close();
    });
    window.addEventListener('pageshow', function (event) {
        if (event.persisted)
            window.location.reload();
    });

    // Raises sub <name>(Map) of the page's class on the server.
    window.lannefen_raiseEvent = function (name, params) {
        send({ event: name, params: params || {} });
    };
})();
