/*
 * Plain stand-in for the Google map's CameraUpdate (not served here, see MapView): a centre and
 * zoom, or a box to fit with a padding, made by CameraUpdateFactory.
 */
package com.google.android.gms.maps;

import com.prilavik.map.PlainMapView;

public class CameraUpdate extends PlainMapView.Camera {

    CameraUpdate(double lat, double lng, float zoom) {
        super(lat, lng, zoom);
    }

    CameraUpdate(double south, double west, double north, double east, int padding) {
        super(south, west, north, east, padding);
    }
}
