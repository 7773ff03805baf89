/*
 * Measures how long named code sections take and how much heap they use, using JAMon timing
 * monitors, and periodically streams the figures as text. Start and Stop build a key from caller,
 * group and label, start or stop a JAMon monitor, and record heap in use at each end in an
 * ABMonitorResult kept in mMonitors. SetActive checks the key given to Initialize, sets the static
 * active flag and stream, and may launch a background loop. That loop samples process memory
 * through MonitorMemory, formats one line per monitor with Raw and hands the message to send.
 * Start and Stop do nothing until SetActive has turned monitoring on.
 */
package com.ab.abmonitor;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.randomaccessfile.AsyncStreams;
import anywheresoftware.b4a.randomaccessfile.B4XSerializator;

import com.jamonapi.Monitor;
import com.jamonapi.MonitorFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;

//Class without events

/**
 *
 * Performance monitoring library
 *
 * - The function "Start" marks the beginning of the section to be monitored.
 * - The function "Stop" marks the end of the section to be monitored. The same
 * group, label and caller link a Start and a Stop.
 *
 */
@BA.Version(1.02f)
@BA.Author("Jordan Example")
@BA.ShortName("ABMonitor")
@BA.DesignerName("Build 20170621")
public class ABMonitor {
    // Monitoring on or off
    protected static volatile boolean mActive = false;

    // List of monitors (Start adds to it on the caller's thread while the sender thread reads it):
    protected Map<String, ABMonitorResult> mMonitors = Collections.synchronizedMap(new LinkedHashMap<String, ABMonitorResult>());

    // Initialization
    protected boolean mInitialized = false;
    protected Timer timer = new Timer(true);
    // AsyncStreams
    protected static AsyncStreams mAstream = null;
    protected int SendInterval = 0;
    /**
     * Samples process memory relative to the heap in use when this object was built; the sender
     * loop adds one sample each round.
     */
    protected ABMonitor.MonitorMemory mem = new MonitorMemory();
    // DateFormat
    protected DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    // Donator key
    private String donatorKey = "";

    /**
     * Only stores the key; SetActive checks it later, so a wrong key shows up there as a log
     * message rather than here.
     */
    public void Initialize(String donatorKey) {
        mInitialized = true;
        this.donatorKey = donatorKey;
    }

    public boolean IsInitialized() {
        return mInitialized;
    }

    // Activate or desactivate the monitoring
    public void SetActive(final String applicationName, boolean active,
            final AsyncStreams astream, final int intervalSeconds) {

        // Read the product version
        float version = -1;
        // Reads the first line of the abmversion file as a float into version; a parse error or
        // read failure is printed and leaves version at -1.
        try {
            if (File.Exists("", "abmversion")) {
                InputStreamReader inputStreamReader = null;
                try {
                    inputStreamReader = new InputStreamReader(File.OpenInput("", "abmversion").getObject());
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    try {

                        String line;
                        if ((line = bufferedReader.readLine()) != null) {
                            version = Float.parseFloat(line);
                        }
                    } finally {
                        bufferedReader.close();
                        inputStreamReader.close();
                    }
                    bufferedReader.close();
                    inputStreamReader.close();
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only 15 character donator keys are accepted
        if (donatorKey.length() != 15) {
            // Keys of any other length are cleared here before checkDonatorKey runs.
            donatorKey = "";
        }
        // On a failed check the method returns before touching mActive or mAstream, so monitoring
        // keeps whatever state an earlier call left.
        if (checkDonatorKey(donatorKey) != 1) {
            BA.Log("Set your donator key first!");
            return;

        }

        // Both fields are static, so the flag and stream apply to every ABMonitor instance;
        // setting active to false also ends any running sender loop after its current sleep.
        mActive = active;
        mAstream = astream;

        if (mActive) {
            // With a zero or negative interval monitoring is switched on but no sender loop
            // starts, so Start and Stop still collect data that is not sent. Each call with active
            // true and a positive interval starts another loop.
            if (intervalSeconds > 0) {
                Thread t = new Thread() {
                    public void run() {
                        while (mActive) {
                            try {
                                // The sleep comes first, so the first report goes out one full
                                // interval after activation; with intervalSeconds 30 it waits
                                // 30000 ms.
                                Thread.sleep(intervalSeconds * 1000);

                                // Send statistics
                                StringBuilder s = new StringBuilder();

                                // Memory statistics - Add a value to the queue
                                mem.Add();
                                // The header line carries the application name, the JVM's current
                                // total heap and the last, min, average and max of the sampled
                                // memory deltas, separated by semicolons.
                                Runtime runtime = Runtime.getRuntime();

                                // Total memory
                                s.append(applicationName + ";" + runtime.totalMemory()
                                        + ";" + mem.getMemLastValue() + ";"
                                        + mem.getMemMin() + ";" + mem.getMemAvg()
                                        + ";" + mem.getMemMax() + "\n");

                                // Iterates over a copy of the entries so that Start can add
                                // monitors from other threads while the message is built.
                                Iterator<Map.Entry<String, ABMonitorResult>> it = new ArrayList<Map.Entry<String, ABMonitorResult>>(mMonitors
                                        .entrySet()).iterator();
                                while (it.hasNext()) {
                                    ABMonitorResult result = it.next().getValue();
                                    // Raw already ends with a semicolon, so the memory delta
                                    // figures and the stored hit count follow directly on the same
                                    // line.
                                    s.append(Raw(result.monitor) + result.getMemLastValue()
                                            + ";" + result.getMemMin() + ";"
                                            + result.getMemAvg() + ";"
                                            + result.getMemMax() + ";" + result.mSendHits
                                            + "\n");
                                    // The hit count appended is the one saved at the previous
                                    // report; then the current JAMon count is saved, so a monitor
                                    // at 2 hits last time and 5 now shows 2 in this report and 5
                                    // or more in the next.
                                    result.mSendHits = result.getHits();
                                }

                                try {
                                    // Exceptions escaping send are ignored and the loop continues;
                                    // stream write errors are handled inside send, which clears
                                    // mActive and so ends this loop.
                                    send(s.toString());
                                } catch (Exception e)
                                {
                                }

                            } catch (InterruptedException e) {
                            }
                        }
                    }
                };
                t.start();

                BA.Log("Monitoring started...");
            }
        }
    }

    // Start monitoring
    public void Start(String group, String label, String caller) {
        // Returns without recording while monitoring is off, so calls made before SetActive are
        // lost.
        if (!mActive) {
            return;
        }
        if (label.equals("")) {
            BA.LogError("Label must be something!");
            return;
        }
        // The composite caller -> group -> label string is the JAMon label and, lowercased, the
        // map key, so calls differing only in case share one entry; Raw later splits it on the
        // same separator.
        label = caller + " -> " + group + " -> " + label;
        Runtime runtime = Runtime.getRuntime();

        // A repeated Start for a known key replaces the JAMon monitor and the memory baseline but
        // keeps the entry's accumulated memory figures and saved hit count.
        if (mMonitors.containsKey(label.toLowerCase())) {
            mMonitors.get(label.toLowerCase()).SetMonitor(MonitorFactory.start(label),
                    runtime.totalMemory() - runtime.freeMemory());
        } else {
            mMonitors.put(label.toLowerCase(), new ABMonitorResult(
                    MonitorFactory.start(label), runtime.totalMemory() - runtime.freeMemory()));
        }

    }

    // Stop monitoring
    public double Stop(String group, String label, String caller) {
        // Returns -1 when monitoring is off or no Start with the same caller, group and label was
        // seen; otherwise the monitor is stopped and the heap now in use is recorded against the
        // Start baseline.
        if (!mActive) {
            return -1D;
        }
        label = caller + " -> " + group + " -> " + label;
        if (!mMonitors.containsKey(label.toLowerCase())) {
            return -1D;
        }
        Runtime runtime = Runtime.getRuntime();
        mMonitors.get(label.toLowerCase()).Stop(runtime.totalMemory() - runtime.freeMemory());
        // The result is JAMon's last value for this monitor, which for a timing monitor from
        // MonitorFactory.start is the elapsed time of the section just stopped.
        return mMonitors.get(label.toLowerCase()).getLastValue();
    }

    // Luhn-style check digit over the key; a valid key yields 1
    @BA.Hide
    protected int checkDonatorKey(String key) {
        // Read the product version
        float version = -1;
        try {
            if (File.Exists("", "abmversion")) {
                InputStreamReader inputStreamReader = null;
                try {
                    inputStreamReader = new InputStreamReader(File.OpenInput("", "abmversion").getObject());
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    try {

                        String line;
                        if ((line = bufferedReader.readLine()) != null) {
                            version = Float.parseFloat(line);
                        }
                    } finally {
                        bufferedReader.close();
                        inputStreamReader.close();
                    }
                    bufferedReader.close();
                    inputStreamReader.close();
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Each key character must appear in this set; any other character makes the method return
        // (159 + length) squared, which can never equal 1.
        String digits = "0123456789ABCDEFGHIJKLMNOPQRSTUVYWXZ_";

        key = key.trim().toUpperCase();
        int sum = 0;
        for (int i = 0; i < key.length(); i++) {
            char ch = key.charAt(key.length() - i - 1);
            if (digits.indexOf(ch) == -1) {
                return (159 + key.length()) * (159 + key.length());
            }
            // Characters are weighted by their offset from '0', so letters give values of 17 and
            // above and go through the same weighting.
            int digit = ch - '0';
            // get the weight for the digit
            int weight;
            // Walking from the last character, even positions are doubled and reduced: digit 7
            // gives 14 - 9 = 5, digit 3 gives 6, and A (17) gives 34 - 27 = 7.
            if (i % 2 == 0)
                // weight = 2 digit
                // "shift" 0-9 up to 0-18, then back down to 0-9
                weight = (2 * digit) - (digit / 5) * 9;
            else
                // weight = 1
                weight = digit;
            // accumulate
            sum = sum + weight;
        }
        // Ten is added after taking the absolute value, and the result is the distance to the next
        // multiple of ten; a final sum of 29 gives (10 - 9) % 10 = 1, the only outcome that
        // passes.
        sum = Math.abs(sum) + 10;
        // return number required to get a multiple of 10
        return (10 - (sum % 10)) % 10;

    }

    /**
     * Ring of the last 1000 memory samples in slots 1 to 1000, slot 0 unused; index points at the
     * newest sample and is 0 before the first, while cap counts filled slots.
     */
    @BA.Hide
    protected class MonitorMemory {
        public long Start = 0;
        public Long[] Values = new Long[1000 + 1];
        public int index = 0;
        public int cap = 0;

        public MonitorMemory() {
            Runtime runtime = Runtime.getRuntime();
            Start = runtime.totalMemory() - runtime.freeMemory();
        }

        public void Add() {
            Runtime runtime = Runtime.getRuntime();
            long value = runtime.totalMemory() - runtime.freeMemory() - Start;
            // Index moves before the write and wraps from 1001 back to 1; after 1001 calls index
            // is 1, cap is 1000 and the first sample has been overwritten.
            index++;
            if (index == 1000 + 1)
                index = 1;
            if (cap < 1000)
                cap++;
            Values[index] = value;
            // Min and max cover every sample ever added, not only those still in the ring.
            if (value > mMax)
                mMax = value;
            if (value < mMin)
                mMin = value;
        }

        public long getMemLastValue() {
            if (index == 0)
                return 0L;
            return Values[index];
        }

        public double getMemAvg() {
            if (cap == 0)
                return 0D;
            long sum = 0L;
            // Slots fill in order from 1, so slots 1 to cap are exactly the filled ones both
            // before and after wrapping.
            for (int i = 1; i < cap + 1; i++)
                sum = sum + Values[i];
            // Widened before the division, so the fraction stays: sum 10 over cap 4 gives 2.5.
            return (double) sum / cap;
        }

        /**
         * Long.MAX_VALUE marks that no sample has arrived; getMemMin reports 0 in that case.
         */
        protected long mMin = Long.MAX_VALUE;

        public long getMemMin() {
            if (mMin == Long.MAX_VALUE)
                return 0L;
            else
                return mMin;
        }

        /**
         * Starting at 0 means getMemMax reports 0 rather than a negative figure when every sample
         * is below the baseline.
         */
        protected long mMax = 0;

        public long getMemMax() {
            return mMax;
        }

    }

    /**
     * Formats a byte count with one decimal in powers of 1000 (si) or 1024; exp is the whole
     * number of units, so 1536 bytes with si false gives exp 1, prefix Ki and 1.5 KiB. Counts
     * below one unit, negatives included, print as plain bytes.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit)
            return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? ""
                : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    @BA.Hide
    public String Raw(Monitor monitor) {
        StringBuilder s = new StringBuilder();
        // Splitting on the separator added in Start yields caller, group and label as fields 0 to
        // 2.
        String[] split = Regex.Split(" -> ", monitor.getLabel());
        // Sample : " -> "
        s.append(split[0] + ";" + split[1] + ";" + split[2] + ";"
                + monitor.getUnits() + ";");
        // The JAMon statistics follow in a fixed order, each ended by a semicolon, so the sender
        // loop can append memory figures straight after.
        s.append(monitor.getHits() + ";");
        s.append(monitor.getLastValue() + ";");
        s.append(monitor.getMin() + ";");
        s.append(monitor.getAvg() + ";");
        s.append(monitor.getMax() + ";");
        s.append(monitor.getTotal() + ";");
        s.append(monitor.getActive() + ";");
        s.append(monitor.getAvgActive() + ";");
        s.append(monitor.getMaxActive() + ";");
        s.append(monitor.getStdDev() + ";");

        s.append(df.format(monitor.getFirstAccess()) + ";");
        s.append(df.format(monitor.getLastAccess()) + ";");

        return s.toString();
    }

    @BA.Hide
    protected static void send(String message)
    {
        // The bytes written are the serializator's encoding of the string, not the raw text.
        B4XSerializator ser = new B4XSerializator();
        // With no stream set the report is dropped; a write failure turns off monitoring for every
        // instance because mActive is static.
        if (mAstream != null) {
            try {
                mAstream.Write(ser.ConvertObjectToBytes(message));
            } catch (IOException e) {
                BA.Log("Monitoring stopped: AsyncStream error...");
                mActive = false;
            }
        }

    }

}
