// Stand-in for the outside library class anywheresoftware.b4j.objects.Shell: runs a program on a
// background thread and raises <event>_processcompleted(success, exitCode, stdOut, stdErr).
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The library's Shell also has RunSynchronous and KillProcess; this stub only runs in the
 * background and cannot stop a program before its timeout.
 */
public class Shell {
    private String event;
    private final ArrayList<String> command = new ArrayList<String>();
    private String workingDirectory;

    public void Initialize(String event, String exe, List args) {
        this.event = event.toLowerCase();
        command.clear();
        command.add(exe);
        if (args != null && args.getObject() != null)
            for (Object a : args.getObject())
                command.add(String.valueOf(a));
    }

    public void setWorkingDirectory(String dir) {
        workingDirectory = dir;
    }

    /**
     * Starts the program; timeoutMs -1 (or 0) waits without limit. Success is false when the
     * program could not start or ran out of time (it is then killed); its exit code comes apart.
     */
    public void Run(BA ba, long timeoutMs) {
        ArrayList<String> cmd = new ArrayList<String>(command);
        String dir = workingDirectory;
        Thread t = new Thread(() -> {
            boolean success = false;
            int exitCode = -1;
            String out = "", err = "";
            try {
                ProcessBuilder pb = new ProcessBuilder(cmd);
                if (dir != null)
                    pb.directory(new File(dir));
                Process p = pb.start();
                p.getOutputStream().close();
                CompletableFuture<String> o = readAll(p.getInputStream());
                CompletableFuture<String> e = readAll(p.getErrorStream());
                if (timeoutMs > 0 && !p.waitFor(timeoutMs, TimeUnit.MILLISECONDS)) {
                    p.destroyForcibly().waitFor();
                    err = "Timeout";
                } else {
                    exitCode = p.waitFor();
                    success = true;
                }
                // a child left running may hold the pipes open: take what came within a few seconds
                out = o.completeOnTimeout("", 5, TimeUnit.SECONDS).get();
                err = e.completeOnTimeout("", 5, TimeUnit.SECONDS).get() + err;
            } catch (Exception ex) {
                err = String.valueOf(ex.getMessage());
            }
            ba.raiseEventFromDifferentThread(this, event + "_processcompleted", success, exitCode, out, err);
        }, "shell");
        t.setDaemon(true);
        t.start();
    }

    private static CompletableFuture<String> readAll(InputStream in) {
        CompletableFuture<String> f = new CompletableFuture<String>();
        Thread t = new Thread(() -> {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (in) {
                in.transferTo(b);
            } catch (IOException e) {
                // the process was killed; keep what was read
            }
            f.complete(b.toString(Charset.defaultCharset()));
        }, "shell-reader");
        t.setDaemon(true);
        t.start();
        return f;
    }
}
