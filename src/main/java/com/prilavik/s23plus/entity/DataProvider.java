/*
 * Container that holds a track-data list and a pre-sport summary list, both starting empty and
 * non-null. Callers can read, replace or clear these lists.
 */
package com.prilavik.s23plus.entity;

import java.util.ArrayList;
import java.util.List;

public class DataProvider {
    private List<TrackData> mTrackDatas = new ArrayList<TrackData>();
    private List<PreSportData> mPreSportGroupData = new ArrayList<>();

    public List<TrackData> getTrackDatas() {
        return mTrackDatas;
    }

    public void setTrackDatas(List<TrackData> trackDatas) {
        this.mTrackDatas = trackDatas;
    }

    public List<PreSportData> getPreSportGroupData() {
        return mPreSportGroupData;
    }

    public void setPreSportGroupData(List<PreSportData> preSportGroupData) {
        this.mPreSportGroupData = preSportGroupData;
    }

    /**
     * Empties the current list in place, so a list obtained earlier from getTrackDatas is emptied
     * too.
     */
    public void clearTrackDatas(){
        mTrackDatas.clear();
    }
}
