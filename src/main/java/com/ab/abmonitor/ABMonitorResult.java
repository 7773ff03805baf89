/*
 * Tracks one monitored section: its current JAMon timing monitor plus a ring of memory deltas
 * taken at each Stop, relative to the heap in use at the matching Start. ABMonitor creates or
 * refreshes it on Start and calls Stop when the section ends. Its sender loop then reads these
 * statistics and the hit count kept in mSendHits.
 */
package com.ab.abmonitor;

import anywheresoftware.b4a.BA;

import com.jamonapi.Monitor;

import java.text.DateFormat;

@BA.Hide
public class ABMonitorResult {
    protected Monitor monitor;

    /**
     * JAMon hit count as of the previous report; ABMonitor's sender loop writes it out and then
     * overwrites it.
     */
    protected double mSendHits = 0D;

    public long Start = 0;
    /**
     * Ring of up to 10000 deltas in slots 1 to 10000, indexed and wrapped the same way as
     * ABMonitor.MonitorMemory.
     */
    public Long[] Values = new Long[10000 + 1];
    public int index = 0;
    public int cap = 0;

    /**
     * Used on a repeated Start: replaces the monitor and baseline but keeps the stored deltas,
     * min, max and mSendHits.
     */
    protected void SetMonitor(Monitor m, long start)
    {
        monitor=m;
        Start=start;
    }

    public ABMonitorResult(Monitor m, long start)
    {
        monitor=m;
        Start=start;
    }

    public void Stop(long stop) {
        monitor.stop();
        MemAdd(stop);
    }

    public void MemAdd(long value) {
        // Negative deltas are dropped, so heap freed during the section leaves no sample: a
        // baseline of 5000000 and 4800000 at Stop gives -200000, which is ignored.
        value = value - Start;
        if (value < 0) return ;
        index++;
        if (index == 10000 + 1)
            index = 1;
        if (cap < 10000)
            cap++;
        Values[index] = value;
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
        for (int i = 1; i < cap + 1; i++)
            sum = sum + Values[i];
        // Widened before the division, so the fraction stays: sum 10 over cap 4 gives 2.5.
        return (double) sum / cap;
    }


    protected long mMin = Long.MAX_VALUE;

    public long getMemMin() {
        if (mMin == Long.MAX_VALUE)
            return 0L;
        else
            return mMin;
    }

    protected long mMax = 0;

    public long getMemMax() {
        return mMax;
    }

    public boolean IsInitialized () {
        if (monitor!=null) return true;
        return false;
    }

    public String getLabel(){
        return monitor.getLabel();
    }

    public String getUnits(){
        return monitor.getUnits();
    }

    public double getLastValue(){
        return monitor.getLastValue();
    }

    public double getHits(){
        return monitor.getHits();
    }

    public double getAvg(){
        return monitor.getAvg();
    }

    public double getTotal(){
        return monitor.getTotal();
    }

    public double getMin(){
        return monitor.getMin();
    }

    public double getMax(){
        return monitor.getMax();
    }

    public double getActive(){
        return monitor.getActive();
    }

    public double getAvgActive(){
        return monitor.getAvgActive();
    }

    public double getMaxActive(){
        return monitor.getMaxActive();
    }


    public String getFirstAccess(DateFormat df){
        return df.format(monitor.getFirstAccess());
    }

    public String getLastAccess(DateFormat df){
        return df.format(monitor.getLastAccess());
    }

    public double getStdDev(){
        return monitor.getStdDev();
    }
}
