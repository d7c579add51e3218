/*
 * Plain stand-in for the Google map's OnMapReadyCallback (not served here, see MapView).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
