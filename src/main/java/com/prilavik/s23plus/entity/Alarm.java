/*
 * Alarm entry persisted through LitePal's DataSupport base and marked Serializable for Java
 * serialization. It keeps the time as separate hour and minute ints, plus the repeat days in two
 * forms: a String and a List<String>. Nothing in the class derives one form from the other, so
 * callers must keep them consistent.
 */
package com.prilavik.s23plus.entity;

import java.io.Serializable;
import java.util.List;

import org.litepal.crud.DataSupport;

public class Alarm extends DataSupport implements Serializable {
    private int id;
    private int hour;
    private int minute;
    /**
     * Set only by the constructors and setWeekDays; it is never rebuilt from weekDaysList.
     */
    private String weekDays;
    /**
     * Stored as an int with no range check in this class.
     */
    private int on_off;
    private List<String> weekDaysList;

    public Alarm() {
    }


    public Alarm(int hour, int minute, String weekDays, int on_off) {
        this.hour = hour;
        this.minute = minute;
        this.weekDays = weekDays;
        this.on_off = on_off;

    }


    /**
     * Delegates the four shared fields to the other constructor, then adds the list. Passing a
     * list does not update weekDays.
     */
    public Alarm(int hour, int minute, String weekDays, int on_off, List<String> weekDaysList) {
        this(hour, minute, weekDays, on_off);
        this.weekDaysList = weekDaysList;


    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getWeekDays() {
        return weekDays;
    }

    public void setWeekDays(String weekDays) {
        this.weekDays = weekDays;
    }

    public int getOn_off() {
        return on_off;
    }

    public void setOn_off(int on_off) {
        this.on_off = on_off;
    }

    public List<String> getWeekDaysList() {
        return weekDaysList;
    }

    public void setWeekDaysList(List<String> weekDaysList) {
        this.weekDaysList = weekDaysList;
    }

    @Override
    public String toString() {
        return "Alarm{" +
                "id=" + id +
                ", hour=" + hour +
                ", minute=" + minute +
                ", weekDays='" + weekDays + '\'' +
                ", on_off=" + on_off +
                ", weekDaysList=" + weekDaysList +
                '}';
    }
}
