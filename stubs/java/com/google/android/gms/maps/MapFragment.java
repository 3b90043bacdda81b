/*
 * Stand-in for com.google.android.gms.maps.MapFragment (Play services maps, a client of the Google
 * Play services app that cannot run here): a framework fragment whose view draws the circles and
 * markers of its GoogleMap around the camera target, with no tiles, and which hands the map to
 * getMapAsync callbacks on the main thread once the view exists.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment {
    private GoogleMap map;
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView view = new MapView(inflater.getContext());
        map = new GoogleMap(inflater.getContext(), view);
        view.map = map;
        for (OnMapReadyCallback callback : pending) post(callback);
        pending.clear();
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) pending.add(callback);
        else post(callback);
    }

    private void post(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /** Web Mercator around the camera target: 256 px tiles, 2^zoom tiles across the world. */
    static final class MapView extends View {
        GoogleMap map;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
        }

        /**
         * The view only draws and handles no touches, so, unlike the real map, gestures never move
         * the camera, UiSettings has no effect and marker titles are never shown.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            CameraUpdate camera = map.getCamera();
            if (camera == null) return;
            LatLng t = camera.getTarget();
            double metresPerPx = 156543.03392 * Math.cos(Math.toRadians(t.latitude)) / Math.pow(2, camera.getZoom())
                    / getResources().getDisplayMetrics().density;
            for (CircleOptions c : map.getCircles()) {
                float[] p = project(t, c.getCenter(), metresPerPx);
                float r = (float) (c.getRadius() / metresPerPx);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(c.getFillColor());
                canvas.drawCircle(p[0], p[1], r, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(c.getStrokeWidth());
                paint.setColor(c.getStrokeColor());
                canvas.drawCircle(p[0], p[1], r, paint);
            }
            for (int i = 0; i < map.getMarkers().size(); i++) {
                float[] p = project(t, map.getMarkers().get(i).getPosition(), metresPerPx);
                Bitmap image = map.getMarkerImages().get(i);
                if (image != null) canvas.drawBitmap(image, p[0] - image.getWidth() / 2f, p[1] - image.getHeight(), null);
            }
        }

        private float[] project(LatLng centre, LatLng point, double metresPerPx) {
            double dx = Math.toRadians(point.longitude - centre.longitude) * 6378137 * Math.cos(Math.toRadians(centre.latitude));
            double dy = Math.toRadians(point.latitude - centre.latitude) * 6378137;
            return new float[]{(float) (getWidth() / 2 + dx / metresPerPx), (float) (getHeight() / 2 - dy / metresPerPx)};
        }
    }
}
