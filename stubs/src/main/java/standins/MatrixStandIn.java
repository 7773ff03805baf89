// Stand-in for the LED matrix controller (a device): connects to the host's matrix port, answers
// the infos request with its own values and prints one readable line per command it receives.
// Usage: java -cp target/lannefen.jar standins.MatrixStandIn [host] [port]   (default 127.0.0.1 7001; stop it with Ctrl-C)
package standins;

import com.github.openjson.JSONArray;
import com.github.openjson.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class MatrixStandIn {
    private final Socket socket;
    private final PrintStream out;

    public MatrixStandIn(String host, int port, PrintStream out) throws IOException {
        this.socket = new Socket(host, port);
        this.out = out;
    }

    /** Connects, and like the device connects again whenever the host closed the link or was not there. */
    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 7001;
        while (true) {
            try {
                new MatrixStandIn(host, port, System.out).run();
            } catch (java.net.ConnectException e) {
                System.out.println("host not reachable");
            }
            Thread.sleep(2000);
        }
    }

    /** Reads commands until the host closes the connection. */
    public void run() throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        try {
            while (true) {
                byte[] len = new byte[4];
                in.readFully(len);
                byte[] data = new byte[ByteBuffer.wrap(len).order(ByteOrder.LITTLE_ENDIAN).getInt()];
                in.readFully(data);
                JSONObject c = new JSONObject(new String(data, StandardCharsets.UTF_8));
                out.println(describe(c));
                // Only an infos request gets a reply; every other command is just printed as one
                // line, and nothing is drawn or played.
                if (c.getString("type").equals("infos"))
                    answerInfos();
            }
        } catch (java.io.EOFException | java.net.SocketException e) {
            out.println("disconnected");
        }
    }

    public void close() throws IOException {
        socket.close();
    }

    private void answerInfos() throws IOException {
        JSONObject infos = new JSONObject();
        infos.put("type", "infos");
        infos.put("version", "1.0");
        infos.put("IP", socket.getLocalAddress().getHostAddress());
        // The wifi name, signal quality and light level sent back are fixed values, not readings.
        infos.put("wifissid", "stand-in");
        infos.put("wifiquality", 100);
        infos.put("LUX", 250);
        byte[] b = infos.toString().getBytes(StandardCharsets.UTF_8);
        OutputStream o = socket.getOutputStream();
        synchronized (o) {
            o.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(b.length).array());
            o.write(b);
            o.flush();
        }
    }

    private static String list(JSONArray a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.length(); i++)
            sb.append(i == 0 ? "" : ",").append(a.get(i));
        return sb.toString();
    }

    /** One line per command, e.g. "text 4,1 255,0,0 Hello". */
    static String describe(JSONObject c) {
        String type = c.getString("type");
        switch (type) {
        case "text":
            return "text " + c.getInt("x") + "," + c.getInt("y") + " " + list(c.getJSONArray("color")) + " " + c.getString("text");
        case "fill":
            return "fill " + list(c.getJSONArray("color"));
        case "bmp":
            return "bmp " + c.getInt("x") + "," + c.getInt("y") + " " + c.getInt("w") + "x" + c.getInt("h") + " " + list(c.getJSONArray("data"));
        case "line":
            return "line " + c.getInt("x0") + "," + c.getInt("y0") + " " + c.getInt("x1") + "," + c.getInt("y1") + " " + list(c.getJSONArray("color"));
        case "rect":
            return "rect " + c.getInt("x") + "," + c.getInt("y") + " " + c.getInt("w") + "x" + c.getInt("h") + " " + list(c.getJSONArray("color"));
        case "circle":
            return "circle " + c.getInt("x") + "," + c.getInt("y") + " " + c.getInt("r") + " " + list(c.getJSONArray("color"));
        case "pixel":
            return "pixel " + c.getInt("x") + "," + c.getInt("y") + " " + list(c.getJSONArray("color"));
        case "brightness":
        case "volume":
            return type + " " + c.getInt("value");
        case "sound":
            return "sound " + c.getInt("file");
        case "settings":
            return "settings " + list(c.getJSONArray("data"));
        default:
            return type;
        }
    }
}
