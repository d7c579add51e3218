/*
 * Plain stand-in for the Google map's LatLngBounds and its Builder (not served here, see
 * maps.MapView): the smallest box holding the points included. Only the members the app calls.
 */
package com.google.android.gms.maps.model;

public class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    private LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static class Builder {
        private double mSouth = 90;
        private double mWest = 180;
        private double mNorth = -90;
        private double mEast = -180;

        public Builder include(LatLng point) {
            mSouth = Math.min(mSouth, point.latitude);
            mWest = Math.min(mWest, point.longitude);
            mNorth = Math.max(mNorth, point.latitude);
            mEast = Math.max(mEast, point.longitude);
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds(new LatLng(mSouth, mWest), new LatLng(mNorth, mEast));
        }
    }
}
