/*
 * Stand-in for com.google.android.gms.maps.UiSettings (Play services maps): which controls and
 * gestures the map accepts.
 */
package com.google.android.gms.maps;

/**
 * Only stored: the stub map reads none of these, while the real map shows or blocks controls and
 * gestures by them.
 */
public final class UiSettings {
    private boolean zoomControls = true;
    private boolean zoomGestures = true;
    private boolean tiltGestures = true;
    private boolean rotateGestures = true;
    private boolean scrollGestures = true;

    UiSettings() {}

    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
    public void setZoomGesturesEnabled(boolean enabled) { zoomGestures = enabled; }
    public void setTiltGesturesEnabled(boolean enabled) { tiltGestures = enabled; }
    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }

    /** Sets every gesture at once (not the zoom buttons). */
    public void setAllGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
        tiltGestures = enabled;
        rotateGestures = enabled;
        scrollGestures = enabled;
    }

    public boolean isZoomControlsEnabled() { return zoomControls; }
    public boolean isZoomGesturesEnabled() { return zoomGestures; }
    public boolean isTiltGesturesEnabled() { return tiltGestures; }
    public boolean isRotateGesturesEnabled() { return rotateGestures; }
    public boolean isScrollGesturesEnabled() { return scrollGestures; }
}
