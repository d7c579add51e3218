/*
 * Plain stand-in for the Google map's PolylineOptions (not served here, see maps.MapView). Only
 * the members the app calls.
 */
package com.google.android.gms.maps.model;

import com.prilavik.map.PlainMapView;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
    private final List<double[]> mPoints = new ArrayList<>();
    private float mWidth = 10;
    private int mColor = 0xFF000000;

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            mPoints.add(new double[]{point.latitude, point.longitude});
        }
        return this;
    }

    public PolylineOptions width(float width) {
        mWidth = width;
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    /** What the stand-in map draws for this line. */
    public PlainMapView.Line toLine() {
        return new PlainMapView.Line(mPoints, mColor, mWidth);
    }
}
