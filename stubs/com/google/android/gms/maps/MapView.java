/*
 * Plain stand-in for the Google map's MapView (play-services-maps is served here only from 17.0.0,
 * which is built on androidx): an inflatable view that draws what its GoogleMap holds through the
 * shared plain drawing (com.prilavik.map.PlainMapView). Only the members the app calls.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.util.AttributeSet;

import com.prilavik.map.PlainMapView;

public class MapView extends PlainMapView {
    private final GoogleMap mMap = new GoogleMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs, "Google map (stand-in)");
    }

    /** The stand-in map is ready at once, so the callback runs before this returns. */
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(mMap);
    }
}
