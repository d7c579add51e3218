package com.prilavik.s23plus;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.prilavik.s23plus.core.AppSP;
import com.prilavik.s23plus.entity.SportModeData;
import com.prilavik.s23plus.entity.TodayData;
import com.prilavik.s23plus.fragment.BaiduMapFragment;
import com.prilavik.s23plus.fragment.GoogleMapFragment;
import com.prilavik.s23plus.service.BleService;

import net.grandcentrix.tray.AppPreferences;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.List;

/**
 * The process singleton. It must be ready before AppSP is first touched: AppSP's static block
 * reads the Tray preferences from here.
 */
public class S23Application extends Application {
    /**
     * Set in onCreate and null before it. getInstance must not be used earlier, and getAppContext
     * would throw.
     */
    private static S23Application instance;
    private AppPreferences mAppSp;
    /**
     * Holds strong references, so each activity added must remove itself or it stays reachable
     * after it is destroyed.
     */
    private List<Activity> mActivityList = new ArrayList<>();
    private BleService mBleService;
    /**
     * mTodayData and mSportModeDataList stay null until their setters run, so readers must handle
     * null.
     */
    private TodayData mTodayData;
    private List<SportModeData> mSportModeDataList;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Created before AppSP.init, because loading AppSP reads these preferences through
        // getInstance().
        mAppSp = new AppPreferences(this);
        AppSP.init(this);
        Logger.addLogAdapter(new AndroidLogAdapter());
        LitePal.initialize(this);
        startService(new Intent(this, BleService.class));
    }

    public static S23Application getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public AppPreferences getAppSp() {
        return mAppSp;
    }

    public void addActivity(Activity activity) {
        mActivityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivityList.remove(activity);
    }

    /**
     * The running BleService, set by the service itself when it is created and cleared when it
     * is destroyed.
     */
    public BleService getBleService() {
        return mBleService;
    }

    public void setBleService(BleService bleService) {
        mBleService = bleService;
    }

    public TodayData getTodayData() {
        return mTodayData;
    }

    public void setTodayData(TodayData todayData) {
        mTodayData = todayData;
    }

    public List<SportModeData> getSportModeDataList() {
        return mSportModeDataList;
    }

    public void setSportModeDataList(List<SportModeData> sportModeDataList) {
        mSportModeDataList = sportModeDataList;
    }

    /**
     * Syncs the weather through the map page of the chosen map type, which stores it and shows it
     * in its panel.
     */
    public void syncWeatherData(boolean isForce) {
        // Map type 2 picks the Google page and any other value the Baidu one. GoogleMapFragment is
        // a BaiduMapFragment, so one variable holds either.
        BaiduMapFragment mapPage = AppSP.getMapsType() == 2 ? GoogleMapFragment.getInstance() : BaiduMapFragment.getInstance();
        mapPage.syncWeatherData();
    }
}
