package com.prilavik.s23plus.entity;

import org.litepal.crud.DataSupport;

/**
 * One sport session. It is saved empty to obtain an id, and its sport records carry that id as
 * their groupId.
 */
public class SportGroup extends DataSupport {
    /** Row id, given by save(); sport records point to it with groupId. */
    private int id;
    /**
     * No setters: both stay 0 for a group saved empty, and change only through what the stored row
     * holds when it is read back.
     */
    private long startTime;
    private long endTime;

    public SportGroup() {
    }

    public int getId() {
        return id;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    @Override
    public String toString() {
        return "SportGroup{" +
                "id=" + id +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }
}
