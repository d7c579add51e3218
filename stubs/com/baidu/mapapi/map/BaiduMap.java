/*
 * Plain stand-in for the Baidu map SDK's BaiduMap (not served here): it keeps the overlays, the
 * camera and the my-location data the app sets on its TextureMapView, which draws them plainly;
 * snapshot hands back a bitmap of that drawing. Only the members the app calls.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

import com.prilavik.map.PlainMapView;

public class BaiduMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap bitmap);
    }

    private final PlainMapView mView;
    private final UiSettings mUiSettings = new UiSettings();

    BaiduMap(PlainMapView view) {
        mView = view;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mView.setMyLocationShown(enabled);
    }

    public void setMyLocationData(MyLocationData data) {
        // Direction is dropped here, so the dot never turns; the Baidu SDK points its arrow that
        // way.
        mView.setMyLocation(data.latitude, data.longitude, data.accuracy);
    }

    public void setMapStatus(MapStatusUpdate update) {
        mView.setCamera(update);
    }

    /** The stand-in does not animate: the camera moves at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        mView.setCamera(update);
    }

    public void clear() {
        mView.clear();
    }

    public Overlay addOverlay(OverlayOptions options) {
        return options.addTo(mView);
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        mView.whenLoaded(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    public void snapshot(final SnapshotReadyCallback callback) {
        mView.postSnapshot(new PlainMapView.SnapshotTarget() {
            @Override
            public void onSnapshot(Bitmap bitmap) {
                callback.onSnapshotReady(bitmap);
            }
        });
    }
}
