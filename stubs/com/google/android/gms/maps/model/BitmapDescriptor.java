/*
 * Plain stand-in for the Google map's BitmapDescriptor (not served here, see maps.MapView): the
 * drawable resource of a marker icon, decoded when the map draws it.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    final int mResId;

    BitmapDescriptor(int resId) {
        mResId = resId;
    }
}
