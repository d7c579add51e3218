/*
 * Writes debug messages through the Logger library, with an optional tag for a single call.
 */
package com.prilavik.s23plus.utils;

import com.orhanobut.logger.Logger;

public class L {

    public static void d(String msg) {
        Logger.d(msg);
    }

    public static void d(String tag, String msg) {
        Logger.t(tag).d(msg);
    }
}
