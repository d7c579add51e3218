/*
 * Holds one finished sport session in plain fields, one setter and mostly one getter each, filled
 * by callers and read back for display; the class itself computes nothing. Every setter stores its
 * argument as given, so no check ties the fields together: startTime is not derived from
 * startDate, endDate may be set below startDate, and the -1 step placeholder sits in the same
 * field as real counts. Fields not yet set keep Java defaults, 0 for numbers and null for the
 * lists and the two "HH:mm" strings. The toString method prints every field and is the only place
 * here that reads year, month, day and the two heart rate limits.
 */
package com.prilavik.s23plus.entity;

import java.util.List;

/**
 * One sport session summed up from its SportData records, for the list and the charts. Not
 * stored.
 */
public class SportModeData {
    /** Id of the SportGroup it was built from. */
    private int id;
    private int sportMode;
    /** -1 marks the placeholder shown when there is no data. */
    private int step;
    private int calorie;
    /** Metres counted from steps. */
    private int distance;
    /**
     * Kept apart from distance, which the field comment ties to steps; nothing in this class sets
     * one from the other, so a caller must fill each one.
     */
    private int gpsDistance;
    /**
     * Each list is kept by reference: the setter stores the caller's list and the getter returns
     * that same object, so a change made through either one shows up in both.
     */
    private List<Integer> paceList;
    private List<Integer> heartList;
    private List<Integer> stepList;
    /**
     * Held as Long, not double, and with no scaling in this class; any conversion to degrees is
     * left to whoever fills or reads these lists.
     */
    private List<Long> latList;
    private List<Long> lonList;
    /** Unix seconds. */
    private long startDate;
    /** Unix seconds. */
    private long endDate;
    /** "HH:mm". */
    private String startTime;
    /** "HH:mm". */
    private String endTime;
    private int weatherType;
    private int temperatureMax;
    private int temperatureMin;
    private int year;
    private int month;
    private int day;
    /**
     * These have setters and no getters, so other code can read them only through toString.
     */
    private int heartRate_max;
    private int heartRate_min;

    /**
     * The no-arg constructor leaves every int at 0, so a new object does not yet hold the -1
     * placeholder; a caller that wants the no-data row must call setStep(-1).
     */
    public SportModeData() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSportMode() {
        return sportMode;
    }

    public void setSportMode(int sportMode) {
        this.sportMode = sportMode;
    }

    public int getStep() {
        return step;
    }

    /**
     * A -1 stored here is a marker and not a count, so code that adds step across sessions would
     * come out one short for each placeholder it includes.
     */
    public void setStep(int step) {
        this.step = step;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getGpsDistance() {
        return gpsDistance;
    }

    public void setGpsDistance(int gpsDistance) {
        this.gpsDistance = gpsDistance;
    }

    public List<Integer> getPaceList() {
        return paceList;
    }

    public void setPaceList(List<Integer> paceList) {
        this.paceList = paceList;
    }

    public List<Integer> getHeartList() {
        return heartList;
    }

    public void setHeartList(List<Integer> heartList) {
        this.heartList = heartList;
    }

    public List<Integer> getStepList() {
        return stepList;
    }

    public void setStepList(List<Integer> stepList) {
        this.stepList = stepList;
    }

    public List<Long> getLatList() {
        return latList;
    }

    public void setLatList(List<Long> latList) {
        this.latList = latList;
    }

    public List<Long> getLonList() {
        return lonList;
    }

    public void setLonList(List<Long> lonList) {
        this.lonList = lonList;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * No format check is made; the string is stored as given, and it is not tied to startDate.
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getWeatherType() {
        return weatherType;
    }

    public void setWeatherType(int weatherType) {
        this.weatherType = weatherType;
    }

    public int getTemperatureMax() {
        return temperatureMax;
    }

    public void setTemperatureMax(int temperatureMax) {
        this.temperatureMax = temperatureMax;
    }

    public int getTemperatureMin() {
        return temperatureMin;
    }

    public void setTemperatureMin(int temperatureMin) {
        this.temperatureMin = temperatureMin;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setHeartRate_max(int heartRate_max) {
        this.heartRate_max = heartRate_max;
    }

    public void setHeartRate_min(int heartRate_min) {
        this.heartRate_min = heartRate_min;
    }

    @Override
    public String toString() {
        // Lists print through their own toString, so a list of 1 and 2 shows as [1, 2], and a list
        // that was never set shows as null; the two times are quoted, so an unset time prints as
        // 'null'.
        return "SportModeData{" +
                "id=" + id +
                ", sportMode=" + sportMode +
                ", step=" + step +
                ", calorie=" + calorie +
                ", distance=" + distance +
                ", gpsDistance=" + gpsDistance +
                ", paceList=" + paceList +
                ", heartList=" + heartList +
                ", stepList=" + stepList +
                ", latList=" + latList +
                ", lonList=" + lonList +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", weatherType=" + weatherType +
                ", temperatureMax=" + temperatureMax +
                ", temperatureMin=" + temperatureMin +
                ", year=" + year +
                ", month=" + month +
                ", day=" + day +
                ", heartRate_max=" + heartRate_max +
                ", heartRate_min=" + heartRate_min +
                '}';
    }
}
