/*
 * Plain stand-in for the Google map's GoogleMap (not served here, see MapView): it keeps the
 * markers, polylines and camera the app sets on its MapView, which draws them plainly; snapshot
 * hands back a bitmap of that drawing. Only the members the app calls (addMarker and addPolyline
 * return nothing, as the app keeps no handle).
 */
package com.google.android.gms.maps;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.prilavik.map.PlainMapView;

public class GoogleMap {

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap bitmap);
    }

    private final PlainMapView mView;

    GoogleMap(PlainMapView view) {
        mView = view;
    }

    public void clear() {
        mView.clear();
    }

    public void addMarker(MarkerOptions options) {
        mView.addPin(options.toPin());
    }

    public void addPolyline(PolylineOptions options) {
        mView.addLine(options.toLine());
    }

    public void moveCamera(CameraUpdate update) {
        mView.setCamera(update);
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
