/*
 * Plain stand-in for the Baidu location SDK's LocationClientOption (not served here). Only the
 * members the app calls.
 */
package com.baidu.location;

public class LocationClientOption {
    boolean mOpenGps;
    int mScanSpan;

    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }

    /** The stand-in reports positions as Android gives them (WGS-84), whatever type is asked. */
    public void setCoorType(String coorType) {
    }

    /** Milliseconds between reports; under 1000 the client reports once after start. */
    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }
}
