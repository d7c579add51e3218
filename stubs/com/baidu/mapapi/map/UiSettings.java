/*
 * Plain stand-in for the Baidu map SDK's UiSettings (not served here). The stand-in map takes no
 * gestures, so these switches have nothing to turn on or off. Only the members the app calls.
 */
package com.baidu.mapapi.map;

public class UiSettings {

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }
}
