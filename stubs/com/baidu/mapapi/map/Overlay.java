/*
 * Plain stand-in for the Baidu map SDK's Overlay (not served here): a line or a marker on the
 * map, which remove() takes off again.
 */
package com.baidu.mapapi.map;

import com.prilavik.map.PlainMapView;

public class Overlay {
    private final PlainMapView mView;
    private final Object mItem;

    Overlay(PlainMapView view, Object item) {
        mView = view;
        mItem = item;
    }

    public void remove() {
        mView.remove(mItem);
    }
}
