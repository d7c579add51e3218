/*
 * Plain stand-in for the Google map's MarkerOptions (not served here, see maps.MapView). Only the
 * members the app calls.
 */
package com.google.android.gms.maps.model;

import com.prilavik.map.PlainMapView;

public class MarkerOptions {
    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private float mAnchorU = 0.5f;
    private float mAnchorV = 1f;
    private float mZIndex;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        mAnchorU = u;
        mAnchorV = v;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        mZIndex = zIndex;
        return this;
    }

    /** What the stand-in map draws for this marker. */
    public PlainMapView.Pin toPin() {
        // Without icon() this throws; Google Maps draws its default marker instead.
        return new PlainMapView.Pin(mPosition.latitude, mPosition.longitude, mIcon.mResId, mAnchorU, mAnchorV,
                (int) mZIndex);
    }
}
