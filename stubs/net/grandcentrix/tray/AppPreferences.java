/*
 * Stand-in replacement for Tray's AppPreferences (net.grandcentrix.tray), which no registry here
 * serves. Written for this project: only the members the app calls, kept in SharedPreferences.
 */
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    private final SharedPreferences mPreferences;

    public AppPreferences(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences("tray_app_preferences", Context.MODE_PRIVATE);
    }

    public boolean put(String key, float value) {
        return mPreferences.edit().putFloat(key, value).commit();
    }

    public float getFloat(String key, float defaultValue) {
        return mPreferences.getFloat(key, defaultValue);
    }
}
