// Stand-in for the Google Maps SDK (Google Play services, absent here): OnMapsSdkInitializedCallback, told
// which renderer MapsInitializer chose.
package com.google.android.gms.maps;

public interface OnMapsSdkInitializedCallback {
    void onMapsSdkInitialized(MapsInitializer.Renderer renderer);
}
