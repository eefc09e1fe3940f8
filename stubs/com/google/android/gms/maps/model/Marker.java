/*
 * Stand-in for Google Maps' Marker: a marker kept by the map until removed.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    final MarkerOptions options;
    private final List<Object> shapes;

    /** Made by GoogleMap.addMarker, which keeps it in its shapes. */
    public Marker(MarkerOptions options, List<Object> shapes) {
        this.options = options;
        this.shapes = shapes;
    }

    public void remove() {
        shapes.remove(this);
    }
}
