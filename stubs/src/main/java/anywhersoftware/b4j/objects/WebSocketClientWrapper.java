// Stand-in for the outside library class anywhersoftware.b4j.objects.WebSocketClientWrapper (package
// spelled as the program imports it): a web-socket client on java.net.http.WebSocket.
package anywhersoftware.b4j.objects;

import anywheresoftware.b4a.BA;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

public class WebSocketClientWrapper {
    private BA ba;
    private String event;
    private volatile WebSocket socket;
    private volatile boolean open;
    private CompletableFuture<?> sending = CompletableFuture.completedFuture(null);

    public void Initialize(BA ba, String event) {
        this.ba = ba;
        this.event = event.toLowerCase();
    }

    /** Opens the connection; raises <event>_connected, or <event>_closed(reason) when it fails. */
    public void Connect(String url) {
        HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create(url), new Listener())
                .whenComplete((ws, e) -> {
                    if (e != null)
                        ba.raiseEventFromDifferentThread(this, event + "_closed", reason(e));
                });
    }

    public boolean getConnected() {
        WebSocket ws = socket;
        return open && ws != null && !ws.isOutputClosed() && !ws.isInputClosed();
    }

    public synchronized void SendText(String text) {
        WebSocket ws = socket;
        sending = sending.handle((r, e) -> null).thenCompose(x -> ws.sendText(text, true))
                .whenComplete((r, e) -> {
                    if (e != null)
                        BA.LogError("Web socket send: " + reason(e));
                });
    }

    /** Sends a close frame; <event>_closed follows when the server answers it. */
    public synchronized void Close() {
        WebSocket ws = socket;
        if (ws == null || !open)
            return;
        sending = sending.handle((r, e) -> null).thenCompose(x -> ws.sendClose(WebSocket.NORMAL_CLOSURE, ""));
    }

    /** The error without its CompletionException wrapper, e.g. "java.net.ConnectException". */
    private static String reason(Throwable e) {
        while (e instanceof java.util.concurrent.CompletionException && e.getCause() != null)
            e = e.getCause();
        return e.toString();
    }

    private class Listener implements WebSocket.Listener {
        private final StringBuilder text = new StringBuilder();
        private final ByteArrayOutputStream binary = new ByteArrayOutputStream();

        public void onOpen(WebSocket ws) {
            socket = ws;
            open = true;
            ba.raiseEventFromDifferentThread(WebSocketClientWrapper.this, event + "_connected");
            ws.request(1);
        }

        public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
            text.append(data);
            if (last) {
                String s = text.toString();
                text.setLength(0);
                ba.raiseEventFromDifferentThread(WebSocketClientWrapper.this, event + "_textmessage", s);
            }
            ws.request(1);
            return null;
        }

        public CompletionStage<?> onBinary(WebSocket ws, ByteBuffer data, boolean last) {
            byte[] b = new byte[data.remaining()];
            data.get(b);
            binary.writeBytes(b);
            if (last) {
                byte[] all = binary.toByteArray();
                binary.reset();
                ba.raiseEventFromDifferentThread(WebSocketClientWrapper.this, event + "_binarymessage", all);
            }
            ws.request(1);
            return null;
        }

        public CompletionStage<?> onClose(WebSocket ws, int statusCode, String reason) {
            closed(ws, reason);
            return null;
        }

        public void onError(WebSocket ws, Throwable error) {
            closed(ws, reason(error));
        }

        private void closed(WebSocket ws, String reason) {
            open = false;
            if (!ws.isOutputClosed())
                ws.sendClose(WebSocket.NORMAL_CLOSURE, ""); // answers the server's close
            ba.raiseEventFromDifferentThread(WebSocketClientWrapper.this, event + "_closed", reason);
        }
    }
}
