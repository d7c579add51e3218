/*
 * Plain stand-in for the Baidu map SDK's MapStatusUpdate (not served here): a camera, a centre
 * and zoom or a box to fit, made by MapStatusUpdateFactory.
 */
package com.baidu.mapapi.map;

import com.prilavik.map.PlainMapView;

public class MapStatusUpdate extends PlainMapView.Camera {

    MapStatusUpdate(double lat, double lng, float zoom) {
        super(lat, lng, zoom);
    }

    MapStatusUpdate(double south, double west, double north, double east) {
        super(south, west, north, east, 0);
    }
}
