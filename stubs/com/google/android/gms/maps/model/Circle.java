/*
 * Stand-in for Google Maps' Circle: a circle kept by the map until removed.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {

    final CircleOptions options;
    private final List<Object> shapes;

    /** Made by GoogleMap.addCircle, which keeps it in its shapes. */
    public Circle(CircleOptions options, List<Object> shapes) {
        this.options = options;
        this.shapes = shapes;
    }

    public void remove() {
        shapes.remove(this);
    }
}
