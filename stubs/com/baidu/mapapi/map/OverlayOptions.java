/*
 * Plain stand-in for the Baidu map SDK's OverlayOptions (not served here): what BaiduMap.addOverlay
 * puts on the map.
 */
package com.baidu.mapapi.map;

import com.prilavik.map.PlainMapView;

public abstract class OverlayOptions {

    abstract Overlay addTo(PlainMapView view);
}
