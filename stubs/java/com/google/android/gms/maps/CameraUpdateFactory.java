/*
 * Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Play services maps): builds camera
 * moves.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        // The map's zoom levels run from 2 (whole world) to 21 (buildings).
        return new CameraUpdate(latLng, Math.max(2f, Math.min(21f, zoom)));
    }
}
