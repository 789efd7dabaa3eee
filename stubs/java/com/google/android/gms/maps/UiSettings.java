// Stand-in for Google Maps' UiSettings: keeps which map controls are switched on.
package com.google.android.gms.maps;

public class UiSettings {
    public boolean zoomControls, compass, mapToolbar, indoorLevelPicker;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public void setIndoorLevelPickerEnabled(boolean enabled) {
        indoorLevelPicker = enabled;
    }
}
