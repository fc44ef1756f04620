/*
 * The tapped point is kept in selectedLatLng and marked on the map. confirmLocation builds a
 * Location from that point and the text fields only when the point, address and governate are all
 * present; otherwise it shows a toast and stays open. The map arrives asynchronously, so taps are
 * recorded only after onMapReady has installed the click listener.
 */
package com.obrelia.ekshefly.view.activity.user.location;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.Location;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.LocaleHelper;

/**
 * The user taps a point on the map and writes the address; confirming hands the location to the
 * opener through ActivitiesUtilities.location.
 */
public class LocationMapActivity extends AppCompatActivity implements OnMapReadyCallback {
    EditText addressEditText, addressDetailEditText, governateEditText;
    Button confirmButton;
    GoogleMap map;
    /**
     * Null until the first map tap; confirmLocation refuses to finish while it is null.
     */
    LatLng selectedLatLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_map_activity);
        init();
        initAction();
    }

    private void init() {
        addressEditText = findViewById(R.id.location_address_et);
        addressDetailEditText = findViewById(R.id.location_address_detail_et);
        governateEditText = findViewById(R.id.location_governate_et);
        confirmButton = findViewById(R.id.location_confirm_btn);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.location_map);
        // The map is delivered later to onMapReady; the map field stays null until then.
        mapFragment.getMapAsync(this);
    }

    private void initAction() {
        confirmButton.setOnClickListener(view -> confirmLocation());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Cairo
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.0444, 31.2357), 15));
        map.setOnMapClickListener(latLng -> {
            selectedLatLng = latLng;
            // Clearing before adding keeps exactly one marker, at the latest tap.
            map.clear();
            map.addMarker(new MarkerOptions().position(latLng));
        });
    }

    private void confirmLocation() {
        String address = addressEditText.getText().toString().trim();
        String governate = governateEditText.getText().toString().trim();
        // Address and governate are trimmed first, so input made only of spaces counts as empty;
        // the detail field is optional and stored untrimmed. For example, a tapped point with
        // address "Main St" and an empty governate shows the toast and keeps the screen open.
        if (selectedLatLng != null && !address.isEmpty() && !governate.isEmpty()) {
            Location location = new Location();
            location.setLatitude(selectedLatLng.latitude);
            location.setLangtude(selectedLatLng.longitude);
            location.setAdress(address);
            location.setAddressDetail(addressDetailEditText.getText().toString());
            location.setGovernate(governate);
            // The result goes back through a static field rather than setResult, so the opener
            // reads ActivitiesUtilities.location after this activity finishes.
            ActivitiesUtilities.location = location;
            finish();
        } else {
            Toast.makeText(getBaseContext(), "يجب اختيار الموقع على الخريطة و ادخال العنوان و المحافظة", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
