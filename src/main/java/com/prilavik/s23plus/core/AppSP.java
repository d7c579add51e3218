/*
 * Stores user profile, goals, device state, notification switches and weather values as key-value
 * preferences behind static getters and setters. Most accessors pass a constant key and the static
 * mContext to SPUtils, so init must run before them. The recent latitude and longitude go instead
 * through the Tray AppPreferences taken from S23Application when the class loads. The instance
 * made by init holds nothing itself; it only records that init ran, which getInstance checks. Each
 * getter supplies the value returned for a key never written, and AppDataParse reads getUnitType
 * to choose units.
 */
package com.prilavik.s23plus.core;

import android.content.Context;

import com.prilavik.s23black.R;
import com.prilavik.s23plus.S23Application;
import com.prilavik.s23plus.utils.SPUtils;

import net.grandcentrix.tray.AppPreferences;

public class AppSP {
    /**
     * The key strings are what is stored; renaming a constant is harmless, but changing its string
     * leaves earlier values unread under the old key.
     */
    private static final String BRITISH_HEIGHT = "_british_height";
    private static final String BRITISH_WEIGHT = "_british_weight";
    private static final String CALL_SWITCH_STATE = "_call_switch_state";
    private static final String CALORIE_GOAL = "_calorie_goal";
    private static final String DEVICE_ADDRESS = "_DEVICE_ADDRESS";
    private static final String DISTANCE_GOAL = "_distance_goal";
    private static final String FIRMWARE_VERSION = "_firmware_version";
    private static final String GOOGLE_MAP_ENABLE = "_google_map_enable";
    private static final String HAS_SET_HEADER = "_has_set_header";
    private static final String IS_DEVICE_BINDED = "_is_device_binded";
    private static final String IS_FIRST_IN = "_is_first_in";
    private static final String IS_UNIT_SAVED = "_is_unit_saved";
    private static final String MAP_TYPE = "_map_type";
    /**
     * The stored key string differs from the constant's name, and existing data lives under the
     * string.
     */
    private static final String NEXT_USE_APP = "_app_first_start";
    private static final String PRE_SPORT_GROUP_SIZE = "_pre_sport_group_size";
    private static final String RECENT_LAT = "_recent_lat";
    private static final String RECENT_LNG = "_recent_lng";
    /**
     * Keys are case-sensitive, so the upper-case strings here and in DEVICE_ADDRESS must stay as
     * written.
     */
    private static final String SMS_SWITCH_STATE = "_SMS_SWITCH_STATE";
    private static final String SPORT_MODE = "_sport_mode";
    private static final String STEPS_GOAL = "_steps_goal";
    private static final String TEMP_MAX = "_temp_max";
    private static final String TEMP_MIN = "_temp_min";
    private static final String TIME_ZONE = "_time_zone";
    private static final String TRACK_DISTANCE = "_track_distance";
    private static final String UNIT_TYPE = "_unit_type";
    private static final String USER_BIRTHDAY = "_user_birthday";
    private static final String USER_BPM_HIGH = "_user_bpm_high";
    private static final String USER_BPM_LOW = "_user_bpm_low";
    private static final String USER_HEIGHT = "_user_height";
    private static final String USER_HEIGHT_CM_FROM_FT = "_user_height_cm_from_ft";
    private static final String USER_HEIGHT_CM_FROM_IN = "_user_height_cm_from_in";
    private static final String USER_NAME = "_user_name";
    private static final String USER_SEX = "_user_sex";
    private static final String USER_WEIGHT = "_user_weight";
    private static final String WATCH_ID = "_watch_id";
    private static final String WEATHER_TYPE = "_weather_type";
    private static final String HAS_NEW_SPORT_GROUP = "_has_new_sport_group";
    private static final String WEATHER_BASE_URL = "_weather_base_url";
    /**
     * Set once by init and used only by getInstance to see that init ran.
     */
    private static AppSP instance;
    /**
     * Static and set by the constructor, so every SPUtils call uses the context from the first
     * init.
     */
    private static Context mContext;
    private static AppPreferences mAppSp;

    static {
        // Runs when the class is first used, so the S23Application instance must be available
        // before any AppSP member is touched.
        mAppSp = S23Application.getInstance().getAppSp();
    }

    /**
     * Only the first call creates the instance and sets mContext; later calls with another context
     * change nothing.
     */
    public static synchronized void init(Context context) {
        synchronized (AppSP.class) {
            if (instance == null) {
                instance = new AppSP(context);
            }
        }
    }

    private AppSP(Context context) {
        mContext = context;
    }

    public static AppSP getInstance() {
        if (instance != null) {
            return instance;
        }
        // Only callers of getInstance get this check; the static accessors read mContext directly.
        throw new NullPointerException("AppSP must init before!");
    }

    public static String getBritishHeight() {
        // Unlike the other heights this one is stored as a String.
        return (String) SPUtils.get(mContext, BRITISH_HEIGHT, "");
    }

    public static void setBritishHeight(String britishHeight) {
        SPUtils.put(mContext, BRITISH_HEIGHT, britishHeight);
    }

    public static int getBritishWeight() {
        // Each getter casts to the type of the default it passes, so a key must always be written
        // through the setter of that same type.
        return (Integer) SPUtils.get(mContext, BRITISH_WEIGHT, 0);
    }

    public static void setBritishWeight(int britishWeight) {
        SPUtils.put(mContext, BRITISH_WEIGHT, britishWeight);
    }

    public static boolean isSetHeader() {
        return (Boolean) SPUtils.get(mContext, HAS_SET_HEADER, false);
    }

    public static void setHeaderState(boolean headerState) {
        SPUtils.put(mContext, HAS_SET_HEADER, headerState);
    }

    public static String getUserSex() {
        // Falls back to the first entry of the R.array.sex resource, read through mContext each
        // time the key is missing.
        return (String) SPUtils.get(mContext, USER_SEX, mContext.getResources().getStringArray(R.array.sex)[0]);
    }

    public static void setUserSex(String userSex) {
        SPUtils.put(mContext, USER_SEX, userSex);
    }

    public static String getUserName() {
        return (String) SPUtils.get(mContext, USER_NAME, mContext.getResources().getString(R.string.unKnow));
    }

    public static void setUserName(String userName) {
        SPUtils.put(mContext, USER_NAME, userName);
    }

    public static String getBirthday() {
        // The default uses "/" separators, unlike the "-" format that AppDataParse.parseDate
        // splits.
        return (String) SPUtils.get(mContext, USER_BIRTHDAY, "1990/01/01");
    }

    public static void setBirthday(String birthday) {
        SPUtils.put(mContext, USER_BIRTHDAY, birthday);
    }

    public static int getHeightCmFromFt() {
        // All three height keys default to 170, so an unset value cannot be told apart from a
        // stored 170.
        return (Integer) SPUtils.get(mContext, USER_HEIGHT_CM_FROM_FT, 170);
    }

    public static void setHeightCmFromFt(int userHeightCmFromFt) {
        SPUtils.put(mContext, USER_HEIGHT_CM_FROM_FT, userHeightCmFromFt);
    }

    public static int getHeight() {
        return (Integer) SPUtils.get(mContext, USER_HEIGHT, 170);
    }

    public static void setHeight(int userHeight) {
        SPUtils.put(mContext, USER_HEIGHT, userHeight);
    }

    public static int getHeightCmFromIn() {
        return (Integer) SPUtils.get(mContext, USER_HEIGHT_CM_FROM_IN, 170);
    }

    public static void setHeightCmFromIn(int userHeightCmFromIn) {
        SPUtils.put(mContext, USER_HEIGHT_CM_FROM_IN, userHeightCmFromIn);
    }

    public static int getWeight() {
        return (Integer) SPUtils.get(mContext, USER_WEIGHT, 60);
    }

    public static void setWeight(int userWeight) {
        SPUtils.put(mContext, USER_WEIGHT, userWeight);
    }

    public static int getStepsGoal() {
        return (Integer) SPUtils.get(mContext, STEPS_GOAL, 8000);
    }

    public static void setStepsGoal(int stepsGoal) {
        SPUtils.put(mContext, STEPS_GOAL, stepsGoal);
    }

    public static int getDistanceGoal() {
        return (Integer) SPUtils.get(mContext, DISTANCE_GOAL, 8000);
    }

    public static void setDistanceGoal(int distanceGoal) {
        SPUtils.put(mContext, DISTANCE_GOAL, distanceGoal);
    }

    public static int getCalorieGoal() {
        // AppDataParse.formatCalories divides by 1000, so this default is formatted from 250.0f.
        return (Integer) SPUtils.get(mContext, CALORIE_GOAL, 250000);
    }

    public static void setCalorieGoal(int calorieGoal) {
        SPUtils.put(mContext, CALORIE_GOAL, calorieGoal);
    }

    public static int getMapsType() {
        return (Integer) SPUtils.get(mContext, MAP_TYPE, 1);
    }

    public static void setMapsType(int mapsType) {
        SPUtils.put(mContext, MAP_TYPE, mapsType);
    }

    public static int getUnitType() {
        // AppDataParse takes 1 as metric (km and m labels) and 2 as miles and gives an empty
        // string for other values; the default 1 picks metric.
        return (Integer) SPUtils.get(mContext, UNIT_TYPE, 1);
    }

    public static void setUnitType(int unitType) {
        SPUtils.put(mContext, UNIT_TYPE, unitType);
    }

    public static int getBPMHigh() {
        // The setters store any int, and nothing here keeps the high bound above the low one; the
        // defaults are 120 and 70.
        return (Integer) SPUtils.get(mContext, USER_BPM_HIGH, 120);
    }

    public static void setBPMHigh(int BPMHigh) {
        SPUtils.put(mContext, USER_BPM_HIGH, BPMHigh);
    }

    public static int getBPMLow() {
        return (Integer) SPUtils.get(mContext, USER_BPM_LOW, 70);
    }

    public static void setBPMLow(int BPMLow) {
        SPUtils.put(mContext, USER_BPM_LOW, BPMLow);
    }

    public static int getTrackDistance() {
        return (Integer) SPUtils.get(mContext, TRACK_DISTANCE, 3);
    }

    public static void setTrackDistance(int trackDistance) {
        SPUtils.put(mContext, TRACK_DISTANCE, trackDistance);
    }

    public static String getFirmwareVersion() {
        return (String) SPUtils.get(mContext, FIRMWARE_VERSION, "");
    }

    public static void setFirmwareVersion(String firmwareVersion) {
        SPUtils.put(mContext, FIRMWARE_VERSION, firmwareVersion);
    }

    public static String getWatchId() {
        return (String) SPUtils.get(mContext, WATCH_ID, "");
    }

    public static void setWatchId(String watchId) {
        SPUtils.put(mContext, WATCH_ID, watchId);
    }

    public static boolean isUnitSaved() {
        return (Boolean) SPUtils.get(mContext, IS_UNIT_SAVED, false);
    }

    public static void setIsUnitSaved(boolean isUnitSaved) {
        SPUtils.put(mContext, IS_UNIT_SAVED, isUnitSaved);
    }

    public static boolean isDeviceBinded() {
        return (Boolean) SPUtils.get(mContext, IS_DEVICE_BINDED, false);
    }

    public static void setIsDeviceBinded(boolean isDeviceBinded) {
        SPUtils.put(mContext, IS_DEVICE_BINDED, isDeviceBinded);
    }

    public static String getDeviceAddress() {
        return (String) SPUtils.get(mContext, DEVICE_ADDRESS, "");
    }

    public static void setDeviceAddress(String deviceAddress) {
        SPUtils.put(mContext, DEVICE_ADDRESS, deviceAddress);
    }

    public static void setTimeZone(int timeZone) {
        SPUtils.put(mContext, TIME_ZONE, timeZone);
    }

    public static int getTimeZone() {
        return (Integer) SPUtils.get(mContext, TIME_ZONE, 0);
    }

    public static boolean getCallSwitchState() {
        return (Boolean) SPUtils.get(mContext, CALL_SWITCH_STATE, false);
    }

    public static void setCallSwitchState(boolean isOn) {
        SPUtils.put(mContext, CALL_SWITCH_STATE, isOn);
    }

    public static boolean getSMSSwitchState() {
        return (Boolean) SPUtils.get(mContext, SMS_SWITCH_STATE, false);
    }

    public static void setSMSSwitchState(boolean isOn) {
        SPUtils.put(mContext, SMS_SWITCH_STATE, isOn);
    }

    public static int getPreSportGroupSize() {
        return (Integer) SPUtils.get(mContext, PRE_SPORT_GROUP_SIZE, 0);
    }

    public static void setPreSportGroupSize(int preSportGroupSize) {
        SPUtils.put(mContext, PRE_SPORT_GROUP_SIZE, preSportGroupSize);
    }

    public static boolean isNextUseApp() {
        return (Boolean) SPUtils.get(mContext, NEXT_USE_APP, false);
    }

    public static void setNextUseApp(boolean nextUse) {
        SPUtils.put(mContext, NEXT_USE_APP, nextUse);
    }

    public static boolean hasCheckGoogle() {
        // The getter and setter have different names but share the GOOGLE_MAP_ENABLE key.
        return (Boolean) SPUtils.get(mContext, GOOGLE_MAP_ENABLE, false);
    }

    public static void setHasCheckGoogleMap(boolean hasCheckGoogleMap) {
        SPUtils.put(mContext, GOOGLE_MAP_ENABLE, hasCheckGoogleMap);
    }

    public static void setSportMode(boolean sportMode) {
        SPUtils.put(mContext, SPORT_MODE, sportMode);
    }

    public static boolean isSportMode() {
        return (Boolean) SPUtils.get(mContext, SPORT_MODE, false);
    }

    public static boolean isFirstIn() {
        // The only boolean here that defaults to true, so it reads true until setFirstIn stores
        // false.
        return (Boolean) SPUtils.get(mContext, IS_FIRST_IN, true);
    }

    public static void setFirstIn(boolean isFirstIn) {
        SPUtils.put(mContext, IS_FIRST_IN, isFirstIn);
    }

    public static boolean hasNewSportGroup() {
        return (Boolean) SPUtils.get(mContext, HAS_NEW_SPORT_GROUP, false);
    }

    public static void setNewSportGroupState(boolean hasNewSportGroup) {
        SPUtils.put(mContext, HAS_NEW_SPORT_GROUP, hasNewSportGroup);
    }

    public static void setWeatherType(int weatherType) {
        SPUtils.put(mContext, WEATHER_TYPE, weatherType);
    }

    public static int getWeatherType() {
        // Weather type and both temperatures default to 0, so a stored 0 reads the same as no
        // data.
        return (Integer) SPUtils.get(mContext, WEATHER_TYPE, 0);
    }

    public static void setTempMin(int tempMin) {
        SPUtils.put(mContext, TEMP_MIN, tempMin);
    }

    public static int getTempMin() {
        return (Integer) SPUtils.get(mContext, TEMP_MIN, 0);
    }

    public static void setTempMax(int tempMax) {
        SPUtils.put(mContext, TEMP_MAX, tempMax);
    }

    public static int getTempMax() {
        return (Integer) SPUtils.get(mContext, TEMP_MAX, 0);
    }

    public static void setRecentLat(double recentLat) {
        // The double is cast to float before it is stored, so getRecentLat returns the
        // float-rounded value widened back, not the exact double passed in.
        mAppSp.put(RECENT_LAT, (float) recentLat);
    }

    public static double getRecentLat() {
        // Gives 0.0f when nothing was stored; these four use the Tray preferences directly and
        // need only the static block, not init.
        return mAppSp.getFloat(RECENT_LAT, 0.0f);
    }

    public static void setRecentLng(double recentLng) {
        mAppSp.put(RECENT_LNG, (float) recentLng);
    }

    public static double getRecentLng() {
        return mAppSp.getFloat(RECENT_LNG, 0.0f);
    }

    /**
     * Base URL of the weather server the map page asks for the forecast; by default the
     * OpenWeatherMap address the code names.
     */
    public static String getWeatherBaseUrl() {
        return (String) SPUtils.get(mContext, WEATHER_BASE_URL, "http://api.openweathermap.org");
    }

    public static void setWeatherBaseUrl(String weatherBaseUrl) {
        // The string is stored as given, and from then on the getter returns it instead of its
        // default.
        SPUtils.put(mContext, WEATHER_BASE_URL, weatherBaseUrl);
    }
}
