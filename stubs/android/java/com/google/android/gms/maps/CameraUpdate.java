// Stand-in for the Google Maps SDK (Google Play services, absent here): CameraUpdate, a camera move to a
// position or to fit a box, worked out against the map's size when applied.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** A box is fitted, less the padding, at the largest zoom that holds it; a map not yet laid out keeps its zoom. */
    CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density) {
        if (position != null) return position;
        float zoom = current.zoom;
        float w = (widthPx - 2 * padding) / density;
        float h = (heightPx - 2 * padding) / density;
        if (w > 0 && h > 0) {
            double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
            double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
            double fit = GoogleMap.MAX_ZOOM;
            if (lngSpan > 0) fit = Math.min(fit, log2(w * 360 / (GoogleMap.TILE_SIZE * lngSpan)));
            if (latSpan > 0) fit = Math.min(fit, log2(h * 360 / (GoogleMap.TILE_SIZE * latSpan)));
            zoom = (float) Math.max(GoogleMap.MIN_ZOOM, fit);
        }
        return new CameraPosition(bounds.getCenter(), zoom, 0, 0);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
