// Stand-in for Google Maps' com.google.android.gms.maps.model.MarkerOptions: the stand-in map draws
// no markers, so the options are not kept.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    public MarkerOptions position(LatLng latLng) {
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }
}
