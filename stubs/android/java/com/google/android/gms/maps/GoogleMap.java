// Stand-in for the Google Maps SDK (Google Play services, absent here): GoogleMap, a plain view instead of
// tiles. It keeps the camera, the markers and the lines, writes them as text on its view, and turns a tap
// into onMapClick at a position found by a linear projection around the camera target: at zoom z the
// world's 360 degrees span 256 * 2^z dp, on both axes.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Markers and polylines get onChange, so any change to them calls refresh, which drops removed
 * items and counts only visible markers. moveCamera works out the new camera from the view's
 * current size, so fitting a box before layout keeps the old zoom. Unlike the real map,
 * animateCamera jumps at once, and setMyLocationEnabled only stores the flag and shows no location
 * layer.
 */
public final class GoogleMap {

    static final float TILE_SIZE = 256;
    static final float MIN_ZOOM = 2;
    static final float MAX_ZOOM = 21;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final FrameLayout view;
    private final TextView label;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final Runnable onChange = this::refresh;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private OnMapClickListener onMapClickListener;
    private boolean myLocationEnabled;

    GoogleMap(Context context) {
        view = new FrameLayout(context);
        view.setBackgroundColor(Color.rgb(0xe8, 0xea, 0xe4));
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.DKGRAY);
        view.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Every touch is consumed and only a lift becomes a tap, so gestures neither pan nor zoom,
        // unlike the real map.
        view.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                v.performClick();
                click(event.getX(), event.getY());
            }
            return true;
        });
        refresh();
    }

    FrameLayout getView() {
        return view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, onChange);
        markers.add(marker);
        refresh();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, onChange);
        polylines.add(polyline);
        refresh();
        return polyline;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.apply(cameraPosition, view.getWidth(), view.getHeight(),
                view.getResources().getDisplayMetrics().density);
        refresh();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    private void click(float x, float y) {
        if (onMapClickListener == null) return;
        float density = view.getResources().getDisplayMetrics().density;
        double degreesPerDp = 360 / (TILE_SIZE * Math.pow(2, cameraPosition.zoom));
        double dx = (x - view.getWidth() / 2f) / density;
        double dy = (y - view.getHeight() / 2f) / density;
        onMapClickListener.onMapClick(new LatLng(cameraPosition.target.latitude - dy * degreesPerDp,
                cameraPosition.target.longitude + dx * degreesPerDp));
    }

    private void refresh() {
        int shown = 0;
        for (int i = markers.size() - 1; i >= 0; i--) {
            if (markers.get(i).isRemoved()) markers.remove(i);
            else if (markers.get(i).isVisible()) shown++;
        }
        for (int i = polylines.size() - 1; i >= 0; i--) {
            if (polylines.get(i).isRemoved()) polylines.remove(i);
        }
        label.setText(String.format(Locale.US, "Map %.6f, %.6f  zoom %.1f\n%d markers, %d lines",
                cameraPosition.target.latitude, cameraPosition.target.longitude, cameraPosition.zoom,
                shown, polylines.size()));
    }
}
