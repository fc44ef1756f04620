/*
 * Displays one pharmacy request passed in through intent extras: its image, requester name, date,
 * phone and localized status. Buttons open the request location on a map or the image full-screen.
 * onCreate must call init before action, because the click handlers use the views and the
 * requestLocation that init sets up.
 */
package com.obrelia.ekshefly.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.obrelia.ekshefly.utilities.StatusUtil;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class PharmacyRequestDetailsActivity extends AppCompatActivity {
    CircleImageView reqView, map_view;
    TextView nameTV, dateTV, uset_phone,statusTV;
    Button loc;
    LatLng requestLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pharmacy_request_details);
        init();
        action();
    }

    private void init() {

        reqView = findViewById(R.id.req_img);
        map_view = findViewById(R.id.map_view);
        nameTV = findViewById(R.id.req_name);
        dateTV = findViewById(R.id.req_date);
        uset_phone = findViewById(R.id.user_phone);
        statusTV= findViewById(R.id.statusTV);
        loc = findViewById(R.id.map_btn);


        Intent intent = getIntent();
        if (intent != null) {
            String image = intent.getStringExtra("req_img");
            String name = intent.getStringExtra("req_name");
            String date = intent.getStringExtra("req_date");
            // Missing coordinates default to 0, which is why 0 is treated below as no location.
            double lat = intent.getDoubleExtra("req_lat", 0);
            double lang = intent.getDoubleExtra("req_lang", 0);
            String phone = intent.getStringExtra("user_phone");
            String status = intent.getStringExtra("req_status");

            // If either coordinate is exactly 0 the location is dropped, so lat 30.05 with lang 0
            // leaves requestLocation null and the map button shows a toast.
            if (lat != 0 && lang != 0) {
                requestLocation = new LatLng(lat, lang);
            }
            // The image extra is appended to the media base URL from ApiService, and the same URL
            // is built again when the image is tapped.
            Picasso.get().load(new ApiService().getMediaUrl() + image).into(reqView);
            nameTV.setText(name);
            dateTV.setText(date);
            uset_phone.setText(phone);
            // An unknown or missing status maps to null, which leaves the field empty.
            statusTV.setText(StatusUtil.getStatus(getResources() , status));

        } else {
            reqView.setVisibility(View.INVISIBLE);

            nameTV.setText("No Data");
            dateTV.setVisibility(View.INVISIBLE);
        }
    }

    private void action() {
        loc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (requestLocation != null) {
                    Intent intent = new Intent(PharmacyRequestDetailsActivity.this, GoogleMapsActivity.class);
                    // GoogleMapsActivity receives the point under request_lat and request_lang,
                    // not under the req_ keys this screen reads.
                    intent.putExtra("request_lat",requestLocation.latitude);
                    intent.putExtra("request_lang",requestLocation.longitude);
                    startActivity(intent);
                } else {
                    Toast.makeText(PharmacyRequestDetailsActivity.this, "لا يوجد معلومات عن الموقع على الخريطة", Toast.LENGTH_SHORT).show();


                }
            }
        });
        // Tapping the image opens this request's image full-screen.
        reqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PharmacyRequestDetailsActivity.this, ImageViewActivity.class);
                intent.putExtra("imageUrl", new ApiService().getMediaUrl() + getIntent().getStringExtra("req_img"));
                startActivity(intent);

            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the layout and the StatusUtil labels are resolved in the
        // language LocaleHelper applies.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
