// Stand-in for play-services-maps' GoogleMap (the Play services app cannot run here): the history
// and notification screens only declare a field of this type.
package com.google.android.gms.maps;

public final class GoogleMap {
}
