/*
 * LitePal-backed record of one sport entry whose date, time, distance, duration and calories are
 * all kept as strings. Values are stored exactly as given, with no parsing, unit conversion or
 * validation.
 */
package com.prilavik.s23plus.entity;

import org.litepal.crud.DataSupport;

public class SportItemData extends DataSupport {

    /**
     * Every field is a String, so sorting or summing these values needs parsing by the caller.
     */
    private String mDate;
    private String mTime;
    private String mDistance;
    private String mSportDuration;
    private String mCalories;

    public void setDate(String date) {
        this.mDate = date;
    }

    public void setTime(String time) {
        this.mTime = time;
    }

    public void setDistance(String distance) {
        this.mDistance = distance;
    }

    public void setSportDuration(String sportDuration) {
        this.mSportDuration = sportDuration;
    }

    public void setCalories(String calories) {
        this.mCalories = calories;
    }

    /**
     * Fills all five fields at once. This is the only constructor declared, so instances are
     * created with every value supplied up front.
     */
    public SportItemData(String date, String time, String distance, String sportDuration, String calories) {
        this.mDate = date;
        this.mTime = time;
        this.mDistance = distance;
        this.mSportDuration = sportDuration;
        this.mCalories = calories;
    }

    public String getDate() {
        return mDate;
    }

    public String getTime() {
        return mTime;
    }

    public String getDistance() {
        return mDistance;
    }

    public String getSportDuration() {
        return mSportDuration;
    }

    public String getCalories() {
        return mCalories;
    }

}
