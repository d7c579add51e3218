/*
 * Plain stand-in for the Baidu map SDK's Marker (not served here). Only the members the app calls.
 */
package com.baidu.mapapi.map;

import com.prilavik.map.PlainMapView;

public class Marker extends Overlay {
    private final PlainMapView.Pin mPin;

    Marker(PlainMapView view, PlainMapView.Pin pin) {
        super(view, pin);
        mPin = pin;
    }

    public float getRotate() {
        return mPin.rotate;
    }

    public void setRotate(float rotate) {
        mPin.rotate = rotate;
    }
}
