/*
 * Stand-in for com.google.android.gms.maps.GoogleMap (Play services maps, a client of the Google
 * Play services app that cannot run here): a map that records the markers and circles drawn on it
 * and where its camera was moved, and redraws its view with them.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    private final Context context;
    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final List<Bitmap> markerImages = new ArrayList<>();
    private final List<CircleOptions> circles = new ArrayList<>();
    private CameraUpdate camera;

    GoogleMap(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Like the real map, a marker image must decode as a bitmap. */
    public void addMarker(MarkerOptions options) {
        Bitmap image = null;
        if (options.getIcon() != null) {
            image = BitmapFactory.decodeResource(context.getResources(), options.getIcon().getResourceId());
            if (image == null) {
                throw new IllegalArgumentException("Failed to decode image. The provided image must be a Bitmap.");
            }
        }
        markers.add(options);
        markerImages.add(image);
        invalidate();
    }

    public void addCircle(CircleOptions options) {
        circles.add(options);
        invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        invalidate();
    }

    public List<MarkerOptions> getMarkers() { return Collections.unmodifiableList(markers); }
    public List<Bitmap> getMarkerImages() { return Collections.unmodifiableList(markerImages); }
    public List<CircleOptions> getCircles() { return Collections.unmodifiableList(circles); }
    public CameraUpdate getCamera() { return camera; }

    private void invalidate() {
        if (view != null) view.invalidate();
    }
}
