// Stand-in for Google Maps' Marker, which GoogleMap.addMarker returns.
package com.google.android.gms.maps.model;

public class Marker {
}
