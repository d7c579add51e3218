package com.prilavik.s23plus;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.prilavik.s23plus.core.AppSP;

import net.grandcentrix.tray.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The process singleton. It must be ready before AppSP is first touched: AppSP's static block
 * reads the Tray preferences from here.
 */
public class S23Application extends Application {
    private static S23Application instance;
    private AppPreferences mAppSp;
    private List<Activity> mActivityList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mAppSp = new AppPreferences(this);
        AppSP.init(this);
        Logger.addLogAdapter(new AndroidLogAdapter());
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
}
