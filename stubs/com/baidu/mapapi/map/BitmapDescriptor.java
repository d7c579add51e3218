/*
 * Plain stand-in for the Baidu map SDK's BitmapDescriptor (not served here): the drawable
 * resource of a marker icon, decoded when the map draws it.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int mResId;

    BitmapDescriptor(int resId) {
        mResId = resId;
    }
}
