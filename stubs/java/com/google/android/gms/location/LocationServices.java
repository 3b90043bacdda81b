/*
 * Stand-in for com.google.android.gms.location.LocationServices (Play services location): the
 * location API for GoogleApiClient and its fused provider, here the platform LocationManager.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    private LocationServices() {}

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
