// Stand-in for the outside runtime library class anywheresoftware.b4a.randomaccessfile.AsyncStreams:
// reads a stream on its own thread and raises <event>_newdata / _error / _terminated on the loop;
// writes in order on a writer thread. Prefix mode frames each message with a 4-byte length.
package anywheresoftware.b4a.randomaccessfile;

import anywheresoftware.b4a.BA;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncStreams {
    private BA ba;
    private String event;
    private InputStream in;
    private OutputStream out;
    private boolean prefix;
    private ByteOrder order;
    private ExecutorService writer;
    private volatile boolean closed;

    public void Initialize(BA ba, InputStream in, OutputStream out, String event) {
        start(ba, in, out, event, false, ByteOrder.LITTLE_ENDIAN);
    }

    public void InitializePrefix(BA ba, InputStream in, boolean bigEndian, OutputStream out, String event) {
        start(ba, in, out, event, true, bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
    }

    private void start(BA ba, InputStream in, OutputStream out, String event, boolean prefix, ByteOrder order) {
        this.ba = ba;
        this.in = in;
        this.out = out;
        this.event = event.toLowerCase();
        this.prefix = prefix;
        this.order = order;
        this.closed = false;
        writer = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "astream-writer");
            t.setDaemon(true);
            return t;
        });
        if (in != null) {
            Thread reader = new Thread(this::read, "astream-reader");
            reader.setDaemon(true);
            reader.start();
        }
    }

    private void read() {
        try {
            DataInputStream din = new DataInputStream(in);
            byte[] buf = new byte[8192];
            while (!closed) {
                byte[] data;
                if (prefix) {
                    byte[] len = new byte[4];
                    din.readFully(len);
                    data = new byte[ByteBuffer.wrap(len).order(order).getInt()];
                    din.readFully(data);
                } else {
                    int n = in.read(buf);
                    if (n < 0)
                        break;
                    data = java.util.Arrays.copyOf(buf, n);
                }
                ba.raiseEventFromDifferentThread(this, event + "_newdata", (Object) data);
            }
            end("_terminated", null);
        } catch (EOFException e) {
            end("_terminated", null);
        } catch (IOException e) {
            end("_error", e);
        }
    }

    private void end(String what, Exception e) {
        if (closed)
            return;
        closed = true;
        BA.post(() -> {
            if (e != null)
                ba.setLastException(e);
            ba.raiseEvent(this, event + what);
        });
    }

    /** Queues the data for writing (with its length first in prefix mode). */
    public boolean Write(byte[] data) {
        if (closed || writer == null)
            return false;
        // The library's write queue is bounded, and Write gives False once it is full; this stub's
        // queue has no limit, so Write gives False only after the stream is closed.
        writer.execute(() -> {
            try {
                if (prefix)
                    out.write(ByteBuffer.allocate(4).order(order).putInt(data.length).array());
                out.write(data);
                out.flush();
            } catch (IOException e) {
                end("_error", e);
            }
        });
        return true;
    }

    public void Close() {
        closed = true;
        if (writer != null)
            writer.shutdownNow();
        closeStreams();
    }

    private void closeStreams() {
        try {
            if (in != null)
                in.close();
        } catch (IOException e) {
        }
        try {
            if (out != null)
                out.close();
        } catch (IOException e) {
        }
    }

    /** Closes once everything queued has been written. */
    public void SendAllAndClose() {
        if (writer == null)
            return;
        writer.execute(() -> {
            closed = true;
            closeStreams();
        });
        writer.shutdown();
    }
}
