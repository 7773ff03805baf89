// Stand-in for the outside runtime library class anywheresoftware.b4a.objects.Timer: raises
// <event>_tick on the event loop every interval while enabled.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Timer {
    private BA ba;
    private String event;
    private long interval;
    private boolean enabled;
    private ScheduledFuture<?> task;

    public void Initialize(BA ba, String event, long interval) {
        setEnabled(false);
        this.ba = ba;
        this.event = event.toLowerCase() + "_tick";
        this.interval = interval;
    }

    public boolean IsInitialized() {
        return ba != null;
    }

    public synchronized void setEnabled(boolean on) {
        if (task != null)
            task.cancel(false);
        task = null;
        enabled = on;
        if (on) {
            Object[] mine = new Object[1];
            Runnable tick = () -> {
                // a tick queued before the timer was stopped or restarted is dropped
                if (enabled && task == mine[0])
                    ba.raiseEvent(this, event);
            };
            long ms = Math.max(1, interval);
            task = BA.scheduler.scheduleAtFixedRate(() -> BA.post(tick), ms, ms, TimeUnit.MILLISECONDS);
            mine[0] = task;
        }
    }

    public void setInterval(long interval) {
        this.interval = interval;
        if (enabled)
            setEnabled(true);
    }
}
