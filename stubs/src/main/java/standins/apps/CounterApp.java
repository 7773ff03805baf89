// Stand-in app (plain): draws its name and a counter that goes up on every tick. It logs in with
// OAuth at the cloud stand-in (default address) and draws in green once the host handed it a token.
package standins.apps;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CounterApp {
    private int count;
    private String token = "";

    public Object run(String event, Map<String, Object> params) {
        switch (event) {
        case "getInfos":
            Map<String, Object> infos = new HashMap<String, Object>();
            infos.put("AppVersion", "1.0");
            infos.put("CoverIcon", 6);
            infos.put("isGame", false);
            infos.put("author", "stand-in");
            infos.put("oauth", true);
            infos.put("oauthmap", Map.of("AuthorizeURL", "http://127.0.0.1:7002/oauth/authorize", "TokenURL", "http://127.0.0.1:7002/oauth/token",
                    "ClientId", "counter", "ClientSecret", "counter-secret", "Scope", "count"));
            return infos;
        case "update":
            count = 0;
            token = params.get("token") == null ? "" : params.get("token").toString();
            return null;
        case "tick":
            count++;
            return Arrays.asList(command("fill", "color", rgb(0, 0, 0)),
                    command("text", "string", "Count " + count, "position", Arrays.asList(0, 1), "color", token.isEmpty() ? rgb(255, 255, 255) : rgb(0, 255, 0)),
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
