/*
 * Plain stand-in for the Google map's BitmapDescriptorFactory (not served here, see
 * maps.MapView). Only the member the app calls.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
