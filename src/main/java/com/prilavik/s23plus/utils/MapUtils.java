package com.prilavik.s23plus.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * Conversion between GPS coordinates (WGS-84, as the band records them) and the Baidu map's
 * coordinates (BD-09): WGS-84 is first shifted to China's GCJ-02 (only inside China, as the
 * published transform does), then GCJ-02 to BD-09.
 */
public class MapUtils {

    /**
     * A is the semi-major axis in metres and EE the eccentricity squared of the Krasovsky
     * ellipsoid used by GCJ-02.
     */
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    /**
     * Degrees scaled by 3000 into radians, for the small BD-09 rotation and radius terms.
     */
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    public static LatLng gps2baidu(float lat, float lng) {
        // Widened from float, whose roughly seven significant digits limit the input to about a
        // metre.
        double[] baidu = gps2baidu((double) lat, (double) lng);
        return new LatLng(baidu[0], baidu[1]);
    }

    /**
     * The GPS point that gps2baidu turns into the given Baidu point, found by repeating the
     * forward transform (the shift changes slowly, so a few steps reach well under a centimetre).
     */
    public static double[] baidu2gps(double lat, double lng) {
        double[] gps = {lat, lng};
        // A fixed ten rounds, each moving the guess by the error still left.
        for (int i = 0; i < 10; i++) {
            double[] baidu = gps2baidu(gps[0], gps[1]);
            gps[0] += lat - baidu[0];
            gps[1] += lng - baidu[1];
        }
        return gps;
    }

    private static double[] gps2baidu(double lat, double lng) {
        double gcjLat = lat;
        double gcjLng = lng;
        // Points outside this rough box around China skip the GCJ-02 shift; only the BD-09 step
        // applies.
        if (lng >= 72.004 && lng <= 137.8347 && lat >= 0.8293 && lat <= 55.8271) {
            double radLat = lat / 180.0 * Math.PI;
            double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
            double sqrtMagic = Math.sqrt(magic);
            // The transform offsets are in metres. Dividing by the meridian and parallel radii of
            // curvature turns them into degrees.
            gcjLat += transformLat(lng - 105.0, lat - 35.0) * 180.0 / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
            gcjLng += transformLng(lng - 105.0, lat - 35.0) * 180.0 / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        }
        double z = Math.sqrt(gcjLng * gcjLng + gcjLat * gcjLat) + 0.00002 * Math.sin(gcjLat * X_PI);
        double theta = Math.atan2(gcjLat, gcjLng) + 0.000003 * Math.cos(gcjLng * X_PI);
        // BD-09 adds a fixed shift of 0.006 degrees latitude and 0.0065 degrees longitude.
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    private static double transformLat(double x, double y) {
        // x and y are longitude and latitude measured from 105°E and 35°N.
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
