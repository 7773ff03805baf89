// Stand-in app (game): a dot that the arcade page's controller buttons move around the matrix.
package standins.apps;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DotGame {
    private int x = 16, y = 4;
    private boolean running;

    public Object run(String event, Map<String, Object> params) {
        switch (event) {
        case "getInfos":
            Map<String, Object> infos = new HashMap<String, Object>();
            infos.put("AppVersion", "1.0");
            infos.put("CoverIcon", 7);
            infos.put("isGame", true);
            infos.put("howToPLay", "Move the dot with the arrow buttons.");
            return infos;
        case "controller":
            if (params.containsKey("GameStart"))
                running = Boolean.TRUE.equals(params.get("GameStart"));
            else if (running && Boolean.TRUE.equals(params.get("dir")))
                move(String.valueOf(params.get("button")));
            return null;
        case "tick":
            return Arrays.asList(CounterApp.command("fill", "color", CounterApp.rgb(0, 0, 0)),
                    CounterApp.command("pixel", "position", Arrays.asList(x, y), "color", CounterApp.rgb(0, 255, 0)),
                    CounterApp.command("show"));
        default:
            return null;
        }
    }

    private void move(String button) {
        switch (button.toLowerCase()) {
        case "left":
            x = Math.max(0, x - 1);
            break;
        case "right":
            x = Math.min(31, x + 1);
            break;
        case "up":
            y = Math.max(0, y - 1);
            break;
        case "down":
            y = Math.min(7, y + 1);
            break;
        default:
            break;
        }
    }
}
