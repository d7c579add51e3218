/*
 * Holds one reading as a bpm value, its time, and that same time as display text.
 */
package com.prilavik.s23plus.entity;

/**
 * One heart rate reading. Not stored.
 */
public class HeartRateData {
    private int bpm;
    private long time;
    /** "HH:mm:ss". */
    private String strTime;

    public HeartRateData() {
    }

    /**
     * Stores the three values as given. strTime is not derived from time, so the caller must keep
     * the two consistent.
     */
    public HeartRateData(int bpm, long time, String strTime) {
        this.bpm = bpm;
        this.time = time;
        this.strTime = strTime;
    }

    public int getBpm() {
        return bpm;
    }

    public void setBpm(int bpm) {
        this.bpm = bpm;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getStrTime() {
        return strTime;
    }

    public void setStrTime(String strTime) {
        this.strTime = strTime;
    }
}
