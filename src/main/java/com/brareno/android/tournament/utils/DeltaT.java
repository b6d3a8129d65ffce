package com.brareno.android.tournament.utils;

/**
 * Simple class to hold time deltas.
 */
public class DeltaT {

    private long lastTime;

    public DeltaT() {
        lastTime = 0;
    }

    public DeltaT(long setTime) {
        lastTime = setTime;
    }


    /**
     * set the most recent time.
     * @param setTime  time in ms
     */
    public void setTime(long setTime) {
        lastTime = setTime;
    }

    /**
     * set lastTime to current system time
     */
    public void setNow() {
        lastTime = System.currentTimeMillis();
    }

    /**
     * @return  time in ms elapsed since lastTime.
     */
    public long dt() {
        // Negative when lastTime lies in the future.
        return System.currentTimeMillis() - lastTime;
    }

    /**
     * @return true if time elapsed since last set time is less than dtMS
     */
    public boolean isWithin(long dtMS) {
        return System.currentTimeMillis() - lastTime < dtMS;
    }

    /**
     * will return true if the delta is within dt by comparing against a new time rather than the system clock
     */
    public boolean isWithin(long dtMS, long otherTime) {
        // Same test as above, but measured at otherTime instead of now.
        return otherTime - lastTime < dtMS;
    }
}
