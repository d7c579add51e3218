/*
 * Plain stand-in for the Baidu map SDK's PolylineOptions (not served here). Only the members the
 * app calls.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.prilavik.map.PlainMapView;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {
    private int mWidth = 5;
    private int mColor = 0xFF000000;
    private List<LatLng> mPoints = new ArrayList<>();

    public PolylineOptions width(int width) {
        mWidth = width;
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    /**
     * Unlike the Baidu SDK, which rejects a null list or fewer than two points, this stub keeps
     * any list.
     */
    public PolylineOptions points(List<LatLng> points) {
        mPoints = points;
        return this;
    }

    @Override
    Overlay addTo(PlainMapView view) {
        List<double[]> points = new ArrayList<>();
        for (LatLng point : mPoints) {
            points.add(new double[]{point.latitude, point.longitude});
        }
        PlainMapView.Line line = new PlainMapView.Line(points, mColor, mWidth);
        view.addLine(line);
        return new Overlay(view, line);
    }
}
