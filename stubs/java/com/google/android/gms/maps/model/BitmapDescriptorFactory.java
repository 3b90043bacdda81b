/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Play services maps):
 * names a marker image by its resource; the map decodes it as a bitmap when the marker is added.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {}

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
