/*
 * Converts dp and sp to pixels with the screen's density factors, and reads the system status bar
 * height.
 */
package com.prilavik.s23plus.utils;

import android.content.Context;

public class DisplayUtils {

    public static int dp2Px(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values: 10.2 dp at density 3 gives 31.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2Px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform defines no status_bar_height dimension.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
