/*
 * Stand-in for Google Maps' BitmapDescriptor: a marker icon, as a drawable resource or a hue.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;
    final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
