package com.prilavik.s23plus.entity;

/**
 * Today's totals for the main screen. Not stored.
 */
public class TodayData {
    /**
     * A bare TodayData holds 0 and null strings; each field shows only once its setter is called.
     */
    private int step;
    /** kcal with one decimal, as shown. */
    private String kCalorie;
    /** km with one decimal, as shown. */
    private String kDistance;
    /** Metres. */
    private int distance;
    private int stepGoal;

    public TodayData() {
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public String getKCalorie() {
        return kCalorie;
    }

    public void setKCalorie(String kCalorie) {
        this.kCalorie = kCalorie;
    }

    public String getKDistance() {
        return kDistance;
    }

    public void setKDistance(String kDistance) {
        this.kDistance = kDistance;
    }

    public int getDistance() {
        return distance;
    }

    /**
     * Not derived from kDistance or the reverse: 1500 here goes with "1.5" there, and both must be
     * set.
     */
    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getStepGoal() {
        return stepGoal;
    }

    public void setStepGoal(int stepGoal) {
        this.stepGoal = stepGoal;
    }
}
