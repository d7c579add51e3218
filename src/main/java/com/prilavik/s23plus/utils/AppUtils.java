/*
 * Forwards getVersionName to EnvironmentInfoUtils and returns its result unchanged.
 */
package com.prilavik.s23plus.utils;

import android.content.Context;

public class AppUtils {

    public static String getVersionName(Context context) {
        return EnvironmentInfoUtils.getVersionName(context);
    }
}
