/*
 * Plain stand-in for the Baidu location SDK's BDLocation (not served here): a position the
 * LocationClient reports, taken from Android's location. Only the members the app calls.
 */
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    private final Location mLocation;

    BDLocation(Location location) {
        mLocation = location;
    }

    public double getLatitude() {
        return mLocation.getLatitude();
    }

    public double getLongitude() {
        return mLocation.getLongitude();
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return mLocation.getAccuracy();
    }
}
