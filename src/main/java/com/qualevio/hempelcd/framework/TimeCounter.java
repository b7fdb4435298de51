/*
 * Logs the progress of a counted job. init sets the expected total and start records the start
 * time. Each incr adds to the running count and logs elapsed seconds roughly every tenth of the
 * total, plus a final line when the total is reached or the check is forced.
 */
package com.qualevio.hempelcd.framework;

import android.util.Log;

public class TimeCounter {

    private static final String TAG = "TimeCounter";

    private int count;
    private int current;
    private String name;

    private int partialCount;
    private long start;

    public TimeCounter() {
    }

    public TimeCounter(int count, String name) {
        init(name, count);
    }

    public TimeCounter(int count) {
        init(count);
    }

    public void init(String name, int count) {
        this.count = count;
        this.name = name;
    }

   public void init(int count) {
        this.count = count;
    }

    public void start() {
        Log.d(TAG, String.format("Starting %s, %d elements.", name, count));
        start = System.currentTimeMillis();
    }

    public void incr() {
        current++;
        checkForResults(false);
    }

    public void incr(int value) {
        current += value;
        checkForResults(false);
    }

    public void checkForResults(boolean force){
        // With count 100, count / 10 is 10, so a partial line is logged at 11, 22, 33 and so on.
        // Any count below 10 gives 0, so every increment logs.
        if (current - partialCount > count / 10) {
            partialCount = current;
            long now = System.currentTimeMillis();
            Log.d(TAG, name + String.format(" after %d / %d elements, %.2fs. ", current, count, (now - start) / 1000f));
        }

        // Only exact equality triggers the end line, so an incr(value) that jumps past count logs
        // it only when forced.
        if (count == current || force) {
            long now = System.currentTimeMillis();
            Log.d(TAG, name + String.format(" ends in %.2fs. ", (now - start) / 1000f));
        }
    }
}
