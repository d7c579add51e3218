/*
 * Holds one band record in LitePal's SportData table. The record time is kept both whole and split
 * into year, month, day and clock fields, so rows can be queried by date; the week screen does
 * this with year, month and day strings. The same row type carries step, GPS, heart rate and
 * weather fields side by side. compareTo orders records by orderIndex alone, so sorting a list
 * gives the band's write order whatever the row ids are.
 */
package com.prilavik.s23plus.entity;

import org.litepal.crud.DataSupport;

/**
 * One record of the band's sport data, kept by LitePal in the SportData table. Records sort by
 * the band's record index, which is the order in which the band wrote them.
 */
public class SportData extends DataSupport implements Comparable<SportData> {
    /** Row id, given by save() or saveAll(). */
    private long id;
    /** The band's record index, 1 and up; records sort by it. */
    private int orderIndex;
    /** 0 no mode (general), 1 indoor run, 2 outdoor run, 3 outdoor ride. */
    private int sportMode;
    /** Unix time of the record in seconds. */
    private long date;
    /** The date as "yyyy-MM-dd" in local time, for queries. */
    private String strDate;
    /**
     * The week screen matches rows on year, month and day, each passed as text from a local
     * Calendar date, so a row counts for the day these three fields name.
     */
    private int year;
    /** 1 to 12. */
    private int month;
    private int day;
    /**
     * The clock fields are set separately from date; nothing here derives one from the other.
     */
    private int hour;
    private int minute;
    private int second;
    /** Beats per minute; 255 means no reading. */
    private int heartRate;
    /**
     * The week screen sums steps per day, together with calories and stepDistance, along with the
     * GeneralData rows for that day.
     */
    private int step;
    /** In thousandths of a kcal. */
    private int calories;
    /** Metres counted from steps. */
    private int stepDistance;
    /** 1 starts a new group, 4 marks a weather record. */
    private int sportState;
    /**
     * These two are set through their own setters, separate from lat and lng; this class converts
     * neither into the other.
     */
    private int northLatitude;
    private int longitude;
    /** Degrees times 100000. */
    private int lat;
    /** Degrees times 100000. */
    private int lng;
    /** Metres from GPS. */
    private int gpsDistance;
    private int pace;
    /**
     * The weather fields, including weatherYear, weatherMonth and weatherDay, are set
     * independently of the record's year, month and day.
     */
    private int weatherType;
    private int temperatureMax;
    private int temperatureMin;
    private int weatherYear;
    private int weatherMonth;
    private int weatherDay;
    /** Id of the SportGroup, or -1 for a record with no sport mode. */
    private long groupId;

    /**
     * LitePal builds rows through this no-argument constructor when it reads them back.
     */
    public SportData() {
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public int getSportMode() {
        return sportMode;
    }

    public void setSportMode(int sportMode) {
        this.sportMode = sportMode;
    }

    public long getDate() {
        return date;
    }

    /**
     * Setting date does not update strDate or the split fields; callers set each one.
     */
    public void setDate(long date) {
        this.date = date;
    }

    public void setStrDate(String strDate) {
        this.strDate = strDate;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getCalories() {
        return calories;
    }

    /**
     * For example, 2500 here is 2.5 kcal.
     */
    public void setCalories(int calories) {
        this.calories = calories;
    }

    public int getStepDistance() {
        return stepDistance;
    }

    public void setStepDistance(int stepDistance) {
        this.stepDistance = stepDistance;
    }

    public int getSportState() {
        return sportState;
    }

    public void setSportState(int sportState) {
        this.sportState = sportState;
    }

    public void setNorthLatitude(int northLatitude) {
        this.northLatitude = northLatitude;
    }

    public void setLongitude(int longitude) {
        this.longitude = longitude;
    }

    public int getLat() {
        return lat;
    }

    /**
     * For example, a value of 2256096 stands for 22.56096 degrees.
     */
    public void setLat(int lat) {
        this.lat = lat;
    }

    public int getLng() {
        return lng;
    }

    public void setLng(int lng) {
        this.lng = lng;
    }

    public int getGpsDistance() {
        return gpsDistance;
    }

    public void setGpsDistance(int gpsDistance) {
        this.gpsDistance = gpsDistance;
    }

    public int getPace() {
        return pace;
    }

    public void setPace(int pace) {
        this.pace = pace;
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

    public void setWeatherYear(int weatherYear) {
        this.weatherYear = weatherYear;
    }

    public void setWeatherMonth(int weatherMonth) {
        this.weatherMonth = weatherMonth;
    }

    public void setWeatherDay(int weatherDay) {
        this.weatherDay = weatherDay;
    }

    /**
     * groupId has a setter only, but LitePal still stores it as a column.
     */
    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    @Override
    public int compareTo(SportData another) {
        // Compares with < and == rather than subtracting, so indexes far apart cannot overflow
        // into the wrong sign. For example, 3 against 7 gives -1, 7 against 7 gives 0, and 7
        // against 3 gives 1.
        if (orderIndex < another.orderIndex) {
            return -1;
        }
        return orderIndex == another.orderIndex ? 0 : 1;
    }

    /**
     * Lists every field in declaration order, including id and the fields that have no getter.
     */
    @Override
    public String toString() {
        return "SportData{" +
                "id=" + id +
                ", orderIndex=" + orderIndex +
                ", sportMode=" + sportMode +
                ", date=" + date +
                ", strDate='" + strDate + '\'' +
                ", year=" + year +
                ", month=" + month +
                ", day=" + day +
                ", hour=" + hour +
                ", minute=" + minute +
                ", second=" + second +
                ", heartRate=" + heartRate +
                ", step=" + step +
                ", calories=" + calories +
                ", stepDistance=" + stepDistance +
                ", sportState=" + sportState +
                ", northLatitude=" + northLatitude +
                ", longitude=" + longitude +
                ", lat=" + lat +
                ", lng=" + lng +
                ", gpsDistance=" + gpsDistance +
                ", pace=" + pace +
                ", weatherType=" + weatherType +
                ", temperatureMax=" + temperatureMax +
                ", temperatureMin=" + temperatureMin +
                ", weatherYear=" + weatherYear +
                ", weatherMonth=" + weatherMonth +
                ", weatherDay=" + weatherDay +
                ", groupId=" + groupId +
                '}';
    }
}
