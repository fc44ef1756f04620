/*
 * Reads the request point from the intent and loads the map asynchronously, then marks the point
 * and centers on it once onMapReady fires. Taps on the map and the confirm button each hand off to
 * a CustomDialogClass dialog, and choiceDestination is the public entry that starts navigation.
 */
package com.obrelia.ekshefly.view.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.utilities.CustomDialogClass;
import com.obrelia.ekshefly.utilities.LocaleHelper;

/**
 * Shows the request's point ("request_lat", "request_lang"); a tap on another point offers a route
 * to it in the maps app.
 */
public class GoogleMapsActivity extends AppCompatActivity implements OnMapReadyCallback {
    LatLng requestLocation;
    Button confirmButton;
    CustomDialogClass customDialogClass = new CustomDialogClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.google_maps_activity);
        init();
        initAction();
    }

    private void init() {
        confirmButton = findViewById(R.id.google_maps_confirm_btn);
        // A missing extra defaults to 0, so without both extras the marker sits at 0,0.
        requestLocation = new LatLng(getIntent().getDoubleExtra("request_lat", 0), getIntent().getDoubleExtra("request_lang", 0));
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.google_maps_map);
        // getMapAsync returns at once; the map can be used only from onMapReady.
        mapFragment.getMapAsync(this);
    }

    private void initAction() {
        confirmButton.setOnClickListener(view -> customDialogClass.showConfirmLocationDialog(this));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.addMarker(new MarkerOptions().position(requestLocation).title("موقع الطلب"));
        // Zoom 15 shows the streets around the point.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(requestLocation, 15));
        // Each tap passes its own LatLng to the dialog and leaves the request marker in place.
        googleMap.setOnMapClickListener(latLng -> customDialogClass.showSelectLocationDialog(this, latLng));
    }

    /**
     * Opens navigation to the point in the Google Maps app, e.g. "google.navigation:q=30.1,31.2".
     */
    public void choiceDestination(LatLng latLng) {
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + latLng.latitude + "," + latLng.longitude);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Pinning the intent to the Google Maps package sends the navigation URI straight there
        // instead of to a chooser.
        mapIntent.setPackage("com.google.android.apps.maps");
        startActivity(mapIntent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the saved language before any resources load, so this screen's text and layout
        // direction follow it.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
