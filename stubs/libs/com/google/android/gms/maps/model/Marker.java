// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker: addMarker's result; draws nothing.
package com.google.android.gms.maps.model;

public final class Marker {
}
