/*
 * Plain stand-in for the Baidu map SDK's BitmapDescriptorFactory (not served here). Only the
 * member the app calls.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
