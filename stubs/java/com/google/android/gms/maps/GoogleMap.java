// Stand-in for Google Maps' GoogleMap, a renderer: it draws nothing, but prints and keeps what it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public int mapType;
    public CameraPosition camera;
    public boolean myLocationEnabled;
    public final List<MarkerOptions> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();

    public void setMapType(int type) {
        mapType = type;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        System.out.println("Map: camera at " + camera.target + ", zoom " + camera.zoom);
    }

    /**
     * There is no location-permission check, unlike the real map, which throws SecurityException
     * without one.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void clear() {
        markers.clear();
        System.out.println("Map: cleared");
    }

    /**
     * A null title throws here, unlike the real map.
     */
    public Marker addMarker(MarkerOptions options) {
        markers.add(options);
        System.out.println("Map: marker at " + options.position + " [" + options.title.replace("\r\n", " | ") + "] "
                + (options.icon != null ? "own icon" : "default icon"));
        return new Marker();
    }
}
