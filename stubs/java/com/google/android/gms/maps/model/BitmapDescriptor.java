/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Play services maps): the image
 * of a marker, here the drawable resource it is made from.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
