/*
 * Plain value object for a sport session's group id, start and end times, distance and calories.
 * Its compareTo sorts only by group id and end time. Start date, distance and calories play no
 * part in ordering.
 */
package com.prilavik.s23plus.entity;

/**
 * 开启后的运动的概览数据封装类
 */
public class PreSportData implements Comparable{
    private long mGroupId;
    private long mStartDate;
    private int mTotalDistance;
    private long mEndDate;
    private int mTotalCalories;

    public long getStartDate() {
        return mStartDate;
    }

    public void setStartDate(long startDate) {
        this.mStartDate = startDate;
    }

    public int getTotalDistance() {
        return mTotalDistance;
    }

    public void setTotalDistance(int totalDistance) {
        this.mTotalDistance = totalDistance;
    }

    public long getEndDate() {
        return mEndDate;
    }

    public void setEndDate(long endDate) {
        this.mEndDate = endDate;
    }

    public int getTotalCalories() {
        return mTotalCalories;
    }

    public void setTotalCalories(int totalCalories) {
        this.mTotalCalories = totalCalories;
    }

    public long getGroupId() {
        return mGroupId;
    }

    public void setGroupId(long groupId) {
        this.mGroupId = groupId;
    }

    /**
     * Orders by mGroupId, then by mEndDate; 0 when both are equal.
     */
    @Override
    public int compareTo(Object object) {
        // Stays -1 when the argument is null or not a PreSportData, so such objects always rank
        // after this one.
        int compareResult = -1;
        // The identity case also yields 0 through the field comparison below; this check alone
        // covers it before the type test.
        if (this == object) {
            compareResult = 0;
        }
        if (object != null && object instanceof PreSportData) {
            PreSportData otherPreSportData = (PreSportData) object;
            // Comparing with > instead of subtracting avoids overflow from casting a long
            // difference to int. Example: group 5 against group 3 gives 1, and 3 against 5 gives
            // -1.
            if (this.mGroupId != otherPreSportData.getGroupId()) {
                compareResult = this.mGroupId > otherPreSportData.getGroupId() ? 1 : -1;
            } else if (this.mEndDate != otherPreSportData.getEndDate()) {
                compareResult = this.mEndDate > otherPreSportData.getEndDate() ? 1 : -1;
            } else {
                compareResult = 0;
            }
        }

        return compareResult;
    }

    @Override
    public String toString() {
        return "PreSportData{" +
                "mGroupId=" + mGroupId +
                ", mStartDate=" + mStartDate +
                ", mTotalDistance=" + mTotalDistance +
                ", mEndDate=" + mEndDate +
                ", mTotalCalories=" + mTotalCalories +
                '}';
    }
}
