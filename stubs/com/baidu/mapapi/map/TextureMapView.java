/*
 * Plain stand-in for the Baidu map SDK's TextureMapView (the SDK is not served by any registry
 * here): an inflatable view that draws what its BaiduMap holds through the shared plain drawing
 * (com.prilavik.map.PlainMapView). It needs no SDK initialisation. Only the members the app calls.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;

import com.prilavik.map.PlainMapView;

public class TextureMapView extends PlainMapView {
    private final BaiduMap mMap = new BaiduMap(this);

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs, "Baidu map (stand-in)");
    }

    /** The stand-in draws no zoom buttons, so there is nothing to show or hide. */
    public void showZoomControls(boolean show) {
    }

    public BaiduMap getMap() {
        return mMap;
    }

    /** The stand-in loads no tiles, so pausing, resuming and destroying have nothing to stop. */
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
