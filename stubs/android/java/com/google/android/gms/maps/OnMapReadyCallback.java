// Stand-in for the Google Maps SDK (Google Play services, absent here): OnMapReadyCallback, told once the
// map of a SupportMapFragment can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
