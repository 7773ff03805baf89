// Stand-in for the outside library class butt.droid.awtRobot.AWTRobot: only the relaunch of the
// program, done with ProcessBuilder.
package butt.droid.awtRobot;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AWTRobot {
    /** Starts "java -jar jar args" (args split at blanks) with this console, then ends this JVM. */
    public void relaunchSelf(String jar, String args) throws IOException {
        ArrayList<String> cmd = new ArrayList<String>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.add("-jar");
        cmd.add(jar);
        for (String a : args.trim().split("\\s+"))
            if (!a.isEmpty())
                cmd.add(a);
        new ProcessBuilder(cmd).inheritIO().start();
        System.exit(0);
    }
}
