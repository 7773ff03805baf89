// Stand-in app (plain): draws its name and a counter that goes up on every tick.
package standins.apps;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CounterApp {
    private int count;

    public Object run(String event, Map<String, Object> params) {
        switch (event) {
        case "getInfos":
            Map<String, Object> infos = new HashMap<String, Object>();
            infos.put("AppVersion", "1.0");
            infos.put("CoverIcon", 6);
            infos.put("isGame", false);
            infos.put("author", "stand-in");
            return infos;
        case "update":
            count = 0;
            return null;
        case "tick":
            count++;
            return Arrays.asList(command("fill", "color", rgb(0, 0, 0)),
                    command("text", "string", "Count " + count, "position", Arrays.asList(0, 1), "color", rgb(255, 255, 255)),
                    command("show"));
        default:
            return null;
        }
    }

    static List<Integer> rgb(int r, int g, int b) {
        return Arrays.asList(r, g, b);
    }

    /** A draw command: its type and key, value pairs. */
    static Map<String, Object> command(String type, Object... keysAndValues) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("type", type);
        for (int i = 0; i < keysAndValues.length; i += 2)
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }
}
