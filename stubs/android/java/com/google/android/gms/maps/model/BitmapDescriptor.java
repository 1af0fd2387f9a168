// Stand-in for the Google Maps SDK (Google Play services, absent here): BitmapDescriptor, the image of a
// marker, kept as the drawable resource it was made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
