// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap: keeps the camera and the click
// listener; draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private OnMapClickListener onMapClickListener;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    GoogleMap() {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker();
    }

    public void clear() {
    }

    public void moveCamera(CameraUpdate update) {
        target = update.latLng;
        zoom = update.zoom;
    }

    // A tap dx, dy pixels from the centre of the view; the world is 256 px wide at zoom 0.
    void click(float dx, float dy) {
        if (onMapClickListener != null) {
            double degrees = 360 / (256 * Math.pow(2, zoom));
            onMapClickListener.onMapClick(new LatLng(target.latitude - dy * degrees, target.longitude + dx * degrees));
        }
    }
}
