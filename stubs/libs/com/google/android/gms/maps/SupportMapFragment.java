// Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment: a plain grey area; a
// click becomes a map click at the tapped point (the camera target when no touch preceded it).
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private float tapX, tapY;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(getContext());
        view.setBackgroundColor(Color.LTGRAY);
        view.setOnTouchListener((v, event) -> {
            tapX = event.getX() - v.getWidth() / 2f;
            tapY = event.getY() - v.getHeight() / 2f;
            return false;
        });
        view.setOnClickListener(v -> map.click(tapX, tapY));
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }
}
