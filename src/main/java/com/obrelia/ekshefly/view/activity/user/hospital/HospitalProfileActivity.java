/*
 * Shows one hospital's profile. onCreate binds the layout views, then reads the hospital id from
 * the launching intent and fetches that hospital through HospitalService while a progress dialog
 * is shown. When a hospital body arrives it is stored in currentHospital. fillData then writes its
 * name, image, rating, address, tax and discount into the views, and only after that wires the
 * more-details toggle, the map button and the reservation card. The reservation card passes the
 * same id to HospitalReservationActivity under the same extra key, and the map button hands the
 * hospital's coordinates to a maps app.
 */
package com.obrelia.ekshefly.view.activity.user.hospital;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.Hospital;
import com.obrelia.ekshefly.entities.Location;
import com.obrelia.ekshefly.presenter.presenterImpl.profilePresenterImpl;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.obrelia.ekshefly.retrofit.serviceImpl.HospitalService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HospitalProfileActivity extends AppCompatActivity {

    /**
     * Set only from a successful fetch in getHospital; it stays null until the response arrives.
     */
    Hospital currentHospital;
    /**
     * When non-null, fillData draws this bitmap first, and the network thumbnail load may then
     * replace it.
     */
    Bitmap currentHospitalImage;
    profilePresenterImpl profilePresenter;
    HospitalService hospitalService = new HospitalService();
    ActivitiesUtilities activitiesUtilities;


    /**
     * fillData writes the same address into both of these views, but only addressText gets the
     * placeholder when there is no location.
     */
    public TextView addresText;
    public TextView addressText;
    public RecyclerView clinicRecyclerView;
    public TextView priceText;
    public ConstraintLayout reservationCardView;
    public TextView taxText;
    public TextView discountText;
    public RecyclerView commentRecyclerView;
    public TextView addressDetailsText;
    public ImageView reservationImage;
    public TextView moreDetailsTV;
    public ConstraintLayout moreDetailsLayout;
    TextView hospitalNameTextView;
    CircleImageView hospitalImageView;
    TextView jobTitleTextView;
    RatingBar ratingBar;
    ImageButton mapButton;

    public TextView workingDaysText;

    /**
     * Order matters: initComponents sets the content view that the view lookups need, and
     * initIntentData creates activitiesUtilities before getHospital calls showDialog on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initComponents();
        initActions();
        initIntentData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.profile, menu);
        return true;
    }

    /**
     * The settings item is consumed with no action; every other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Every lookup below depends on setContentView having run first; before it, findViewById finds
     * none of these ids.
     */
    private void initComponents() {
        setContentView(R.layout.hospital_profile);

        hospitalNameTextView = findViewById(R.id.hospital_profile_doctor_name_text);
        hospitalImageView = findViewById(R.id.hospital_profile_doctor_image);
        jobTitleTextView = findViewById(R.id.hospital_profile_job_title_text);
        ratingBar = findViewById(R.id.hospital_rate_profile_rating);
        addressText = findViewById(R.id.address_text);
        addresText = findViewById(R.id.address_tv);

        addressDetailsText = findViewById(R.id.adress_details_tv);
        moreDetailsTV = findViewById(R.id.more_details);
        priceText = findViewById(R.id.doctots_element_price_text);
        taxText = findViewById(R.id.doctots_element_tax_text);
        discountText = findViewById(R.id.doctots_element_discount_text);
        workingDaysText = findViewById(R.id.working_days);

        reservationImage = findViewById(R.id.reservation_img);
        reservationCardView = findViewById(R.id.reservation_card);
        moreDetailsLayout = findViewById(R.id.more_layout);
        mapButton = findViewById(R.id.clinic_map_button);
    }

    private void initActions() {

    }

    private void initIntentData() {
        activitiesUtilities = new ActivitiesUtilities(this);
        // A missing extra reads as 0, which means no hospital: no request is made and the views
        // keep their layout defaults.
        final int selectedHospitalId = getIntent().getIntExtra("selectedHospitalId", 0);
        if (selectedHospitalId != 0) {
            getHospital(selectedHospitalId);
        }
    }

    private void getHospital(Integer id) {
        // The dialog shown here is closed at the end of fillData on success, or in the empty-body
        // and failure branches below.
        activitiesUtilities.showDialog();
        Call<Hospital> call = hospitalService.get(id);
        call.enqueue(new Callback<Hospital>() {
            @Override
            public void onResponse(Call<Hospital> call, Response<Hospital> response) {
                // Retrofit gives a null body for non-2xx replies, so that case only closes the
                // dialog and logs.
                if (response.body() != null) {
                    Hospital hospital = response.body();
                    if (hospital != null) {
                        currentHospital = hospital;
                        fillData(currentHospital);
                    }
                } else {
                    activitiesUtilities.dismissDialog();
                    Log.e(" Tables", "NO TAbles " + response.toString());
                }
            }

            @Override
            public void onFailure(Call<Hospital> call, Throwable t) {
                activitiesUtilities.dismissDialog();
                Log.e("Tables Get Error ", t.toString());
            }
        });

    }

    /**
     * Listeners are attached here and not in initActions, so the toggle, map button and
     * reservation card do nothing until a hospital has loaded; each one captures this hospital
     * instance.
     */
    public void fillData(Hospital hospital) {
        if (hospital != null) {
            hospitalNameTextView.setText(hospital.getName());
            if (currentHospitalImage != null) {
                hospitalImageView.setImageBitmap(currentHospitalImage);
            }

            // The URL is the media base plus the image path with thumb=true appended; Picasso
            // shows sign_person if loading fails.
            if (hospital.getImageUrl() != null) {
                String imageUrl = new ApiService().getMediaUrl() + hospital.getImageUrl() + "?thumb=true";
                Picasso.get().load(imageUrl).error(R.drawable.sign_person).into(hospitalImageView);
            }
            if (hospital.getRate() != null) {
                ratingBar.setRating(hospital.getRate().floatValue());
            }

            // Without a location, the more-details toggle is hidden and only addressText gets a
            // fixed Arabic placeholder; addresText and the detail text keep their previous text.
            if (hospital.getLocation() != null) {
                addressText.setText(hospital.getLocation().getAdress());
                addresText.setText(hospital.getLocation().getAdress());

                addressDetailsText.setText(hospital.getLocation().getAddressDetail());
                moreDetailsTV.setVisibility(View.VISIBLE);
            } else {
                addressText.setText("لا يوجد عنوان حاليا");
                moreDetailsTV.setVisibility(View.GONE);
            }

            // Tax and discount are shown as raw Double strings, for example 30.0; a null value
            // leaves the layout text in place.
            if (hospital.getTax() != null) {
                taxText.setText(hospital.getTax().toString());
            }
            if (hospital.getDiscount() != null) {
                discountText.setText(hospital.getDiscount().toString());
            }

            // Each click flips the details panel between shown and hidden and swaps the label
            // between less_details and more.
            moreDetailsTV.setOnClickListener(view -> {
                if (moreDetailsLayout.getVisibility() != View.VISIBLE) {
                    moreDetailsLayout.setVisibility(View.VISIBLE);
                    moreDetailsTV.setText(R.string.less_details);
                } else {
                    moreDetailsLayout.setVisibility(View.GONE);
                    moreDetailsTV.setText(R.string.more);
                }
            });

            mapButton.setOnClickListener(view -> {
                openGoogleMap(hospital);
            });
            reservationCardView.setOnClickListener(v -> openHospitalReservation(hospital));
            // Closed only after every view has been filled and every listener set.
            activitiesUtilities.dismissDialog();
        }
    }

    public void openHospitalReservation(Hospital hospital) {
        Intent intent = new Intent(this, HospitalReservationActivity.class);
        intent.putExtra("selectedHospitalId", hospital.getId());
        startActivity(intent);
    }

    public void openGoogleMap(Hospital hospital) {
        if (hospital.getLocation() != null) {
            Location location = hospital.getLocation();
            // Nothing happens unless both coordinates exist. The geo:0,0?q=lat,lng(label) form
            // drops a pin labelled with the hospital name; for example, latitude 30.1, longitude
            // 31.2 and name A give geo:0,0?q=30.1,31.2(A). setPackage limits the intent to that
            // one maps package.
            if (location.getLangtude() != null && location.getLatitude() != null) {
                String geoUri = "geo:0,0?q=" + location.getLatitude() + "," + location.getLangtude() + "(" + hospital.getName() + ")";
                Uri gmmIntentUri = Uri.parse(geoUri);
                Intent mapIntent = new Intent(android.content.Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            }
        }
    }

    /**
     * The base context is passed through LocaleHelper.onAttach before the activity uses it, so
     * resources resolve through the returned context.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
