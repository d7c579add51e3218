/*
 * Mutable bean bundling a chart's date type, data type, goal and value array with a reference
 * Date.
 */
package com.prilavik.s23plus.entity;

import java.util.Arrays;
import java.util.Date;

/**
 * Plain holder for one chart's values; nothing here checks that data matches dateType or dataType.
 */
public class ChartData {
    private int dateType;
    private int dataType;
    private int goalValue;
    private int[] data;
    private Date date;


    public int getDateType() {
        return dateType;
    }


    public void setDateType(int dateType) {
        this.dateType = dateType;
    }

    public int getDataType() {
        return dataType;
    }


    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getGoalValue() {
        return goalValue;
    }


    public void setGoalValue(int goalValue) {
        this.goalValue = goalValue;
    }


    /**
     * Returns the stored array itself, so writing into it changes this object's data.
     */
    public int[] getData() {
        return data;
    }


    /**
     * Keeps the caller's array reference rather than copying it. Later edits by the caller show
     * through.
     */
    public void setData(int[] data) {
        this.data = data;
    }


    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Arrays.toString prints the array's elements, or "null" when no array has been set.
     */
    @Override
    public String toString() {
        return "ChartData{" +
                "goalValue=" + goalValue +
                ", data=" + Arrays.toString(data) +
                ", date=" + date +
                ", dateType=" + dateType +
                ", DataType=" + dataType +
                '}';
    }
}
