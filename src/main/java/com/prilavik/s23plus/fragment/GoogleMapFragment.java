package com.prilavik.s23plus.fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.prilavik.s23black.R;
import com.prilavik.s23plus.constant.MapConstant;
import com.prilavik.s23plus.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The map page on the Google map (AppSP.getMapsType() == 2). The session data, the bottom panel
 * and the weather are BaiduMapFragment's; only setting up the map and drawing the track are done
 * here, with the track's points turned back from the Baidu map's coordinates into GPS ones.
 */
public class GoogleMapFragment extends BaiduMapFragment {

    /**
     * getInstance returns this one object for the whole process, not a new page each time.
     */
    private static GoogleMapFragment sInstance;
    private GoogleMap mGoogleMap;

    public static synchronized GoogleMapFragment getInstance() {
        if (sInstance == null) {
            sInstance = new GoogleMapFragment();
        }
        return sInstance;
    }

    public GoogleMap getGoogleMap() {
        return mGoogleMap;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_google_map;
    }

    @Override
    protected void initMap() {
        // Found through the activity, so this works only once the page's view is attached to it.
        MapView mapView = (MapView) getActivity().findViewById(R.id.gmapView);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
                // drawLine does nothing while mGoogleMap is null, so the track is asked for again
                // now that the map exists.
                updateTrack(true);
            }
        });
    }

    /**
     * Nothing waits for the map to load: the Google map fits the track's bounds when it draws.
     */
    @Override
    protected void initEvent() {
    }

    /**
     * The same track as on the Baidu map: start and end markers and the line, the camera on the
     * track's bounds, or on the default point when there are fewer than two points.
     */
    @Override
    protected void drawLine(List<com.baidu.mapapi.model.LatLng> latLngs) {
        if (mGoogleMap == null || getActivity() == null) {
            return;
        }
        List<LatLng> points = new ArrayList<>();
        for (com.baidu.mapapi.model.LatLng latLng : latLngs) {
            points.add(toGps(latLng));
        }
        // Drops the last track's markers and line so that redraws do not pile up.
        mGoogleMap.clear();
        if (points.size() >= 2) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng point : points) {
                builder.include(point);
            }
            // Padding 0: the track's outermost points touch the map's edges.
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
            mGoogleMap.addMarker(new MarkerOptions().position(points.get(0))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_go)).anchor(0.5f, 0.5f).zIndex(9));
            mGoogleMap.addMarker(new MarkerOptions().position(points.get(points.size() - 1))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_end)).anchor(0.5f, 0.5f).zIndex(9));
            // ARGB colour: alpha 0xAA, about two-thirds opaque.
            mGoogleMap.addPolyline(new PolylineOptions().width(13).color(0xAA10E4B4).addAll(points));
        } else {
            // With 0 or 1 points nothing is drawn; the camera goes to the default point at zoom
            // 18.
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(toGps(MapConstant.DEFAULT_END_LATLNG), 18.0f));
        }
    }

    private static LatLng toGps(com.baidu.mapapi.model.LatLng latLng) {
        // Index 0 is used as latitude and index 1 as longitude.
        double[] gps = MapUtils.baidu2gps(latLng.latitude, latLng.longitude);
        return new LatLng(gps[0], gps[1]);
    }
}
