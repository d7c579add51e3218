/*
 * Shows a short toast from a string resource using the application context, so no activity is
 * needed.
 */
package com.prilavik.s23plus.utils;

import android.support.annotation.StringRes;
import android.widget.Toast;

import com.prilavik.s23plus.S23Application;

public class ToastUtils {

    public static void show(@StringRes int resId) {
        Toast.makeText(S23Application.getAppContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
