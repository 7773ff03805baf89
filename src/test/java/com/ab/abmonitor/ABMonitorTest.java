/*
 * Unit tests for ABMonitorResult and ABMonitor, fed with JAMon monitors. They check that a
 * negative memory delta is not counted. They check that Raw writes a monitor as a
 * semicolon-separated line, with the "a -> b -> c" label split into caller, group and label. They
 * check that rejected keys leave monitoring off and send nothing.
 */
package com.ab.abmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.randomaccessfile.AsyncStreams;

import com.jamonapi.MonitorFactory;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class ABMonitorTest {

    @Test
    public void negativeMemoryDeltaIsDropped() {
        ABMonitorResult r = new ABMonitorResult(MonitorFactory.start("caller -> group -> label"), 0);
        r.Stop(1);
        // memory freed since Start
        r.MemAdd(-1);
        // The -1 from MemAdd must not change cap.
        assertEquals(1, r.cap);
    }

    @Test
    public void reportLineSplitsCallerGroupAndLabel() {
        ABMonitor m = new ABMonitor();
        com.jamonapi.Monitor mon = MonitorFactory.start("main -> db -> query");
        mon.stop();
        String raw = m.Raw(mon);
        // One start and stop gives unit "ms." and a hit count of 1.0, and the line has 16 fields.
        assertTrue(raw, raw.startsWith("main;db;query;ms.;1.0;"));
        assertEquals(16, raw.split(";").length);
    }

    @Test
    public void withoutAValidDonatorKeyNothingIsActivatedOrSent() throws Exception {
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        AsyncStreams astream = new AsyncStreams();
        BA ba = new StandardBA("test", "test", null);
        astream.Initialize(ba, null, sent, "astream");
        // Both keys are expected to be rejected.
        for (String key : new String[] { "short", "ABCDEFGHIJKLMN!" }) {
            ABMonitor m = new ABMonitor();
            m.Initialize(key);
            m.SetActive("app", true, astream, 1);
            m.Start("group", "label", "caller");
            // Stop returns -1 when monitoring is not active, and no monitor is created.
            assertEquals(-1, m.Stop("group", "label", "caller"), 0);
            assertTrue(m.mMonitors.isEmpty());
        }
        // Gives a sender thread, had one been started, time to write to the stream.
        Thread.sleep(1500);
        assertEquals("no sender thread reports", 0, sent.size());
    }
}
