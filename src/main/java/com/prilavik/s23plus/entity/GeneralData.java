package com.prilavik.s23plus.entity;

import org.litepal.crud.DataSupport;

/**
 * Activity recorded outside any sport mode, kept by LitePal in the GeneralData table. The app
 * only reads these rows.
 */
public class GeneralData extends DataSupport {
    /** Row id. */
    private long id;
    /**
     * There are no setters, so every value comes from LitePal reading the table.
     */
    private int sportMode;
    /** Unix time of the record in seconds. */
    private long date;
    /** The date as "yyyy-MM-dd" in local time, for queries. */
    private String strDate;
    /**
     * year, month and day are plain numbers. The week screen finds rows by matching them as
     * unpadded strings, such as month "3" for March.
     */
    private int year;
    /** 1 to 12. */
    private int month;
    private int day;
    private int hour;
    /**
     * The week screen adds step, calories and stepDistance of these rows to those of SportData
     * rows on the same day.
     */
    private int step;
    /** In thousandths of a kcal. */
    private int calories;
    /** Metres counted from steps. */
    private int stepDistance;
    /** Degrees times 100000. */
    private int lat;
    /** Degrees times 100000. */
    private int lng;
    /** Metres from GPS. */
    private int gpsDistance;
    private int pace;
    private int weatherType;
    private int temperatureMax;
    private int temperatureMin;

    /**
     * LitePal builds rows through this no-argument constructor.
     */
    public GeneralData() {
    }

    public int getSportMode() {
        return sportMode;
    }

    public long getDate() {
        return date;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getStep() {
        return step;
    }

    public int getCalories() {
        return calories;
    }

    public int getStepDistance() {
        return stepDistance;
    }

    public int getLat() {
        return lat;
    }

    public int getLng() {
        return lng;
    }

    public int getGpsDistance() {
        return gpsDistance;
    }

    public int getPace() {
        return pace;
    }

    public int getWeatherType() {
        return weatherType;
    }

    public int getTemperatureMax() {
        return temperatureMax;
    }

    public int getTemperatureMin() {
        return temperatureMin;
    }

    /**
     * Lists every field for logging, so new fields belong here too.
     */
    @Override
    public String toString() {
        return "GeneralData{" +
                "id=" + id +
                ", sportMode=" + sportMode +
                ", date=" + date +
                ", strDate='" + strDate + '\'' +
                ", year=" + year +
                ", month=" + month +
                ", day=" + day +
                ", hour=" + hour +
                ", step=" + step +
                ", calories=" + calories +
                ", stepDistance=" + stepDistance +
                ", lat=" + lat +
                ", lng=" + lng +
                ", gpsDistance=" + gpsDistance +
                ", pace=" + pace +
                ", weatherType=" + weatherType +
                ", temperatureMax=" + temperatureMax +
                ", temperatureMin=" + temperatureMin +
                '}';
    }
}
