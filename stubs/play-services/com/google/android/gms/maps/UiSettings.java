// Stands in for Google Maps' UiSettings (written from the app's callers). The stand-in map shows
// no controls and takes no gestures of its own, so these settings change nothing here.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
