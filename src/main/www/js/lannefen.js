// The one shared page script: the nav, the theme picker, and the page functions the server's page
// classes call by name (showMessage, swal, getText, addMarker, gen...Message, ...). Dialogs are
// SweetAlert's (swal, from its web jar); needs jQuery, /b4j_ws.js and SweetAlert loaded first.
(function () {
    var PAGES = [
        ['home.html', 'Dashboard'], ['hostsettings.html', 'Settings'], ['myApps.html', 'My apps'],
        ['applist.html', 'App list'], ['appstore.html', 'App store'], ['arcade.html', 'Arcade'],
        ['icons.html', 'Icons'], ['newIcon.html', 'Icon editor'], ['matrix.html', 'Matrix setup'],
        ['matrixstats.html', 'Matrix info'], ['matrixlog.html', 'Matrix log'], ['stats.html', 'Statistics'],
        ['logs.html', 'Logs'], ['map.html', 'Map'], ['audio.html', 'Audio'], ['changelog.html', 'Changelog']];
    var THEMES = ['red', 'pink', 'purple', 'indigo', 'blue', 'cyan', 'teal', 'green', 'orange', 'brown', 'grey', 'black'];

    function raise(name, params) {
        lannefen_raiseEvent(name, params || {});
    }

    // text that may hold HTML (<br>, <b>) as a dialog's content
    function htmlContent(text) {
        var div = document.createElement('div');
        div.innerHTML = text == null ? '' : String(text);
        return div;
    }

    function applyTheme(color) {
        document.body.style.setProperty('--theme', color);
    }

    // The nav (in <nav id="nav">); with attribute data-theme also the theme picker, which raises
    // theme_changed {value} on pages whose class keeps the theme.
    $(function () {
        var nav = $('#nav');
        $.each(PAGES, function (i, p) {
            nav.append($('<a>', { href: '/pages/' + p[0], text: p[1] }));
        });
        nav.append($('<a>', { href: '/login_example/members/logout', text: 'Log out' }));
        var saved = window.localStorage && localStorage.getItem('lannefen-theme');
        if (saved)
            applyTheme(saved);
        if (nav.is('[data-theme]')) {
            var select = $('<select>', { id: 'theme', title: 'Theme' });
            $.each(THEMES, function (i, t) {
                select.append($('<option>', { value: t, text: t }));
            });
            select.val(saved || 'red').on('change', function () {
                var v = $(this).val();
                localStorage.setItem('lannefen-theme', v);
                applyTheme(v);
                raise('theme_changed', { value: v });
            });
            nav.append(' Theme ', select);
        }
    });

    // ---- dialogs and notifications ----

    // showMessage(title, text[, type]): text may hold HTML; type is success, error, info or warning.
    window.showMessage = function (title, text, type) {
        var options = { title: String(title), content: htmlContent(text) };
        if (type)
            options.icon = type;
        return swal(options);
    };

    // ShowMessage(title, text[, buttonText, link]): plain text; the extra button opens the link.
    window.ShowMessage = function (title, text, buttonText, link) {
        var options = { title: String(title), text: text == null ? '' : String(text) };
        if (buttonText && link)
            options.buttons = { cancel: 'Close', go: { text: buttonText, value: 'go' } };
        return swal(options).then(function (value) {
            if (value === 'go')
                window.location = link;
        });
    };

    // showHtmlMessage(title, html, image): the image (a picture of the original site) is not shown.
    window.showHtmlMessage = function (title, html) {
        return swal({ title: String(title), content: htmlContent(html) });
    };

    // A dialog without buttons (e.g. "Please wait"); the next dialog replaces it.
    window.showMessageNoButton = function (title, text, type) {
        var options = { title: String(title), text: String(text), buttons: false, closeOnClickOutside: false, closeOnEsc: false };
        if (type)
            options.icon = type;
        return swal(options);
    };

    // Asks for a text; raises event {value} with it unless cancelled or empty.
    window.showPromptMessage = function (title, text, event) {
        return swal({ title: String(title), text: String(text), content: 'input', buttons: true }).then(function (value) {
            if (value)
                raise(event, { value: value });
        });
    };

    // showNotification(colorClass, text, from, align, animIn, animOut): a short note at the top.
    window.showNotification = function (colorClass, text) {
        var toast = $('#lannefen-toast');
        if (toast.length === 0)
            toast = $('<div>', { id: 'lannefen-toast' }).hide().appendTo('body');
        toast.stop(true, true).attr('class', 'toast ' + (colorClass || '')).text(text).fadeIn(200).delay(2500).fadeOut(400);
    };

    // asks; raises the event with its params when confirmed
    function confirmRaise(title, text, event, params) {
        return swal({ title: title, text: text, buttons: ['Cancel', 'OK'] }).then(function (ok) {
            if (ok)
                raise(event, params);
        });
    }

    window.genDownloadMessage = function (name) {
        return confirmRaise('Install ' + name + '?', 'The app is downloaded from the app store.', 'download_app', { app: name });
    };

    window.genDownloadSuccessMessage = function (name) {
        return swal('Installed', name + ' was installed.', 'success');
    };

    window.genUpdateMessage = function (name, version) {
        return confirmRaise('Update ' + name + '?', 'Version ' + version + ' is available.', 'update_app', { app: name });
    };

    window.genHowToMessage = function (text) {
        return swal({ title: 'How to play', text: String(text), button: 'Start' }).then(function (start) {
            if (start)
                raise('start_game');
        });
    };

    window.genUploadMessage = function (name) {
        return confirmRaise('Upload ' + name + '?', 'The icon is shared with everyone.', 'upload_icon');
    };

    window.genAnimationMessage = function (name) {
        return confirmRaise('Upload ' + name + '?', 'The animation is shared with everyone.', 'upload_animation');
    };

    // Raises alert_close once a dialog that the server opened with swal is closed (matrix page).
    window.lannefen_raiseOnAlertClose = function () {
        var librarySwal = window.swal;
        window.swal = function () {
            return librarySwal.apply(this, arguments).then(function (value) {
                raise('alert_close');
                return value;
            });
        };
    };

    // ---- form helpers ----

    // the page's text editor (#editor): API tester JSON, phone book
    window.getText = function () {
        return $('#editor').val();
    };

    window.setText = function (text) {
        $('#editor').val(text);
    };

    // the serial port list: only the "None" choice, then one option per port
    window.emptyPort = function () {
        $('#portlist').empty().append($('<option>', { value: 'None', text: 'None' }));
    };

    window.addOption = function (value, text) {
        $('#portlist').append($('<option>', { value: value, text: text }));
    };

    // No select library here: 'refresh' only makes sure a choice is shown when the value set
    // matched none of the options.
    if (!$.fn.selectpicker) {
        $.fn.selectpicker = function (command) {
            if (command === 'refresh') {
                this.each(function () {
                    if (this.selectedIndex < 0 && this.options.length > 0)
                        this.selectedIndex = 0;
                });
            }
            return this;
        };
    }

    // a point on the plain world map (#map, an SVG of 360 x 180 degrees)
    window.addMarker = function (index, lat, lon) {
        var dot = document.createElementNS('http://www.w3.org/2000/svg', 'circle');
        dot.setAttribute('cx', Number(lon) + 180);
        dot.setAttribute('cy', 90 - Number(lat));
        dot.setAttribute('r', 1.5);
        dot.setAttribute('fill', 'red');
        dot.setAttribute('data-index', index);
        document.getElementById('map').appendChild(dot);
    };

    window.enterFullscreen = function () {
        var e = document.documentElement;
        if (e.requestFullscreen)
            e.requestFullscreen().catch(function () { /* needs a recent click; the page works without */ });
    };

    // ---- page glue ----

    // Settings page: sends the phone-book form (part "file") to the upload handler; the answer
    // comes back through the page's socket (#result).
    window.lannefen_upload = function (form) {
        $.ajax({ url: 'upload', method: 'POST', data: new FormData(form), processData: false, contentType: false });
        return false;
    };

    // App list: the items (#list > li[data-id]) are reordered by dragging their handle (jQuery UI);
    // raises list_changed {list: JSON of [{id}]}.
    window.lannefen_sortableList = function () {
        $('#list').sortable({
            handle: '.dd-handle',
            update: function () {
                var list = $('#list > li').map(function () {
                    return { id: $(this).attr('data-id') };
                }).get();
                raise('list_changed', { list: JSON.stringify(list) });
            }
        });
    };

    // Arcade: buttons with data-button raise button_down / button_up {button}.
    window.lannefen_controller = function () {
        var held = null;
        function up() {
            if (held !== null)
                raise('button_up', { button: held });
            held = null;
        }
        $('#controller [data-button]').on('mousedown touchstart', function (e) {
            e.preventDefault();
            up();
            held = $(this).attr('data-button');
            raise('button_down', { button: held });
        }).on('mouseup mouseleave touchend touchcancel', up);
    };

    // Audio: the microphone's levels, 32 columns of 0..7, raised as new_sound {x} every 50 ms.
    window.lannefen_microphone = function () {
        navigator.mediaDevices.getUserMedia({ audio: true }).then(function (stream) {
            var context = new AudioContext();
            var analyser = context.createAnalyser();
            analyser.fftSize = 64;
            context.createMediaStreamSource(stream).connect(analyser);
            var bins = new Uint8Array(analyser.frequencyBinCount);
            setInterval(function () {
                analyser.getByteFrequencyData(bins);
                var x = [];
                for (var i = 0; i < 32; i++)
                    x.push(Math.round(bins[i] * 7 / 255));
                raise('new_sound', { x: x });
            }, 50);
            $('#micstate').text('listening');
        }).catch(function (err) {
            showMessage('Microphone', String(err), 'error');
        });
    };

    // Icon editor: 8x8 icons or 32x8 animations, frames of RGB565 pixels. Raises new_icon
    // {name, width, height, data: frames, tick: frames per second}; live view sends start_live,
    // live_view {data: JSON of [pixels], width, height} on each change, stop_live.
    window.lannefen_editor = (function () {
        var width = 8, height = 8, frames = [], current = 0, live = false, mouseDown = false;

        function blank() {
            var f = [];
            for (var i = 0; i < width * height; i++)
                f.push(0);
            return f;
        }

        function rgb565(hex) {
            var n = parseInt(hex.slice(1), 16);
            return ((n >> 16 & 0xf8) << 8) | ((n >> 8 & 0xfc) << 3) | ((n & 0xff) >> 3);
        }

        function css(v) {
            return 'rgb(' + ((v >> 11 & 31) << 3) + ',' + ((v >> 5 & 63) << 2) + ',' + ((v & 31) << 3) + ')';
        }

        function sendLive() {
            if (live)
                raise('live_view', { data: JSON.stringify([frames[current]]), width: width, height: height });
        }

        function draw() {
            var table = $('#pixels').empty();
            for (var y = 0; y < height; y++) {
                var row = $('<tr>');
                for (var x = 0; x < width; x++)
                    row.append($('<td>', { 'data-i': y * width + x }).css('background', css(frames[current][y * width + x])));
                table.append(row);
            }
            $('#frameno').text(current + 1);
            $('#framecount').text(frames.length);
        }

        function paint(cell) {
            var i = Number($(cell).attr('data-i'));
            frames[current][i] = rgb565($('#color').val());
            $(cell).css('background', css(frames[current][i]));
            sendLive();
        }

        function reset() {
            var size = $('#iconsize').val().split('x');
            width = Number(size[0]);
            height = Number(size[1]);
            frames = [blank()];
            current = 0;
            draw();
            sendLive();
        }

        function show(i) {
            current = (i + frames.length) % frames.length;
            draw();
            sendLive();
        }

        $(function () {
            if ($('#pixels').length === 0)
                return;
            $('#pixels').on('mousedown', 'td', function (e) {
                e.preventDefault();
                mouseDown = true;
                paint(this);
            }).on('mouseover', 'td', function () {
                if (mouseDown)
                    paint(this);
            });
            $(document).on('mouseup', function () {
                mouseDown = false;
            });
            $('#iconsize').on('change', reset);
            $('#liveview').on('change', function () {
                live = $(this).prop('checked');
                raise(live ? 'start_live' : 'stop_live');
                // the class turns live view on after a short pause; then show the current frame
                if (live)
                    setTimeout(sendLive, 500);
            });
            reset();
        });

        return {
            prev: function () { show(current - 1); },
            next: function () { show(current + 1); },
            add: function () { frames.splice(current + 1, 0, frames[current].slice()); show(current + 1); },
            remove: function () { if (frames.length > 1) frames.splice(current, 1); show(Math.min(current, frames.length - 1)); },
            clear: function () { frames[current] = blank(); draw(); sendLive(); },
            save: function () {
                raise('new_icon', { name: $('#iconname').val(), width: width, height: height, data: frames, tick: Number($('#tick').val()) || 1 });
            }
        };
    })();
})();
