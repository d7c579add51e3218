/*
 * Plain stand-in for the Baidu map SDK's LatLngBounds and its Builder (not served here): the
 * smallest box holding the points included. Only the members the app calls.
 */
package com.baidu.mapapi.model;

import com.prilavik.map.PlainMapView;

public class LatLngBounds {
    public final LatLng northeast;
    public final LatLng southwest;

    private LatLngBounds(LatLng northeast, LatLng southwest) {
        this.northeast = northeast;
        this.southwest = southwest;
    }

    public static class Builder {
        private final PlainMapView.Box mBox = new PlainMapView.Box();

        public Builder include(LatLng point) {
            mBox.include(point.latitude, point.longitude);
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds(new LatLng(mBox.north, mBox.east), new LatLng(mBox.south, mBox.west));
        }
    }
}
