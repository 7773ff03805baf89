// Stand-in for the outside runtime library class anywheresoftware.b4a.objects.SocketWrapper: a TCP
// client socket that connects on a background thread and raises <event>_connected(success).
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketWrapper {
    private String event;
    private volatile Socket socket;

    public void Initialize(String event) {
        this.event = event.toLowerCase();
        socket = new Socket();
    }

    /** Connects in the background; timeoutMs 0 waits as long as the system allows. */
    public void Connect(BA ba, String host, int port, int timeoutMs) {
        Socket s = socket;
        Thread t = new Thread(() -> {
            boolean ok;
            try {
                s.connect(new InetSocketAddress(host, port), Math.max(0, timeoutMs));
                ok = true;
            } catch (Exception e) {
                BA.LogError("Socket " + host + ":" + port + ": " + e);
                ok = false;
            }
            ba.raiseEventFromDifferentThread(this, event + "_connected", ok);
        }, "socket-connect");
        t.setDaemon(true);
        t.start();
    }

    public boolean getConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    public void Close() throws IOException {
        Socket s = socket;
        if (s != null)
            s.close();
    }
}
