/*
 * Plain stand-in for the Google map's LatLngBounds and its Builder (not served here, see
 * maps.MapView): the smallest box holding the points included. Only the members the app calls.
 */
package com.google.android.gms.maps.model;

import com.prilavik.map.PlainMapView;

public class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    private LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static class Builder {
        private final PlainMapView.Box mBox = new PlainMapView.Box();

        public Builder include(LatLng point) {
            mBox.include(point.latitude, point.longitude);
            return this;
        }

        /**
         * No check for an empty builder here; Google's build throws then.
         */
        public LatLngBounds build() {
            return new LatLngBounds(new LatLng(mBox.south, mBox.west), new LatLng(mBox.north, mBox.east));
        }
    }
}
