// Stand-in for the Google Maps SDK (Google Play services, absent here): CameraPosition, where the map
// looks (target), how close (zoom), and its tilt and bearing.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    @Override
    public String toString() {
        return target + " zoom " + zoom;
    }
}
