/*
 * Holds one session's heart rate summary and its readings. Nothing here computes the average,
 * maximum or minimum from the readings, so the caller must set them to match.
 */
package com.prilavik.s23plus.entity;

import java.util.List;

/**
 * The heart rate readings of one sport session, for the heart rate list. Not stored.
 */
public class HeartRate {
    private int id;
    /**
     * The times carry no unit in this class. strStartTime and strStopTime are separate fields that
     * the caller keeps in step with them.
     */
    private long startTime;
    private long stopTime;
    private int avgBPM;
    private int maxBPM;
    private int minBPM;
    /**
     * The list is kept by reference as it was handed in, and getDatas returns it as is.
     */
    private List<HeartRateData> datas;
    /** "HH:mm". */
    private String strStartTime;
    /** "HH:mm". */
    private String strStopTime;

    /**
     * Fields stay zero or null until the setters fill them.
     */
    public HeartRate() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public int getAvgBPM() {
        return avgBPM;
    }

    public void setAvgBPM(int avgBPM) {
        this.avgBPM = avgBPM;
    }

    public int getMaxBPM() {
        return maxBPM;
    }

    public void setMaxBPM(int maxBPM) {
        this.maxBPM = maxBPM;
    }

    public int getMinBPM() {
        return minBPM;
    }

    public void setMinBPM(int minBPM) {
        this.minBPM = minBPM;
    }

    public List<HeartRateData> getDatas() {
        return datas;
    }

    public void setDatas(List<HeartRateData> datas) {
        this.datas = datas;
    }

    public String getStrStartTime() {
        return strStartTime;
    }

    public void setStrStartTime(String strStartTime) {
        this.strStartTime = strStartTime;
    }

    public String getStrStopTime() {
        return strStopTime;
    }

    public void setStrStopTime(String strStopTime) {
        this.strStopTime = strStopTime;
    }
}
