/*
 * Plain stand-in for the Baidu map SDK's MarkerOptions (not served here). Only the members the app
 * calls.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.prilavik.map.PlainMapView;

public class MarkerOptions extends OverlayOptions {
    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private float mAnchorX = 0.5f;
    private float mAnchorY = 1f;
    private int mZIndex;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions anchor(float anchorX, float anchorY) {
        mAnchorX = anchorX;
        mAnchorY = anchorY;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        mZIndex = zIndex;
        return this;
    }

    /** The stand-in draws every marker flat, so the perspective look changes nothing. */
    public MarkerOptions perspective(boolean perspective) {
        return this;
    }

    @Override
    Overlay addTo(PlainMapView view) {
        PlainMapView.Pin pin = new PlainMapView.Pin(mPosition.latitude, mPosition.longitude, mIcon.mResId,
                mAnchorX, mAnchorY, mZIndex);
        view.addPin(pin);
        return new Marker(view, pin);
    }
}
