/*
 * Shows one medicine request passed in from the previous screen: phone, date and time, amounts,
 * delivery address, request image and status. When a pharmacy user has taken the request, it also
 * shows a card with the pharmacy's name and phone. onCreate binds the views and listeners, takes
 * the request from the static ActivitiesUtilities.medicineRequest slot and draws it with
 * displayMedicineRequest. Pull-to-refresh reloads it by id through MedicineRequestService. The
 * support snackbar is kept in step with the request: it is hidden once a pharmacy user is set and
 * shown otherwise, both on each draw and in onResume. Buttons open the full image, the delivery
 * location in Google Maps, a call to the pharmacy, and a profile dialog.
 */
package com.obrelia.ekshefly.view.activity.user.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.MedicineRequest;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.obrelia.ekshefly.retrofit.serviceImpl.MedicineRequestService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.obrelia.ekshefly.utilities.StatusUtil;
import com.obrelia.ekshefly.view.activity.ImageViewActivity;
import com.obrelia.ekshefly.view.fragment.ProfileFragment;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserMedicineRequestViewActivity extends AppCompatActivity {

    CircleImageView medicneRequestImage;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView  statusText, totalText, priceText, taxText, phoneText, dateText, timeText,addressText,addressDetailsText,pharmacy_name,pharmacy_phone;
    ImageView callImageView, backImageView;
    Button profileButton;
    CardView pharmacyCardView;
    ConstraintLayout constraintLayout;
    ImageButton mapButton;
    ActivitiesUtilities activitiesUtilities;

    /**
     * The request on screen. It is set from the static slot, replaced by each non-null refresh
     * response, and read by every button handler.
     */
    private MedicineRequest medicineRequest = null;
    MedicineRequestService medicineRequestService = new MedicineRequestService();
    /**
     * 12-hour time with an AM/PM marker from the default locale, so 14:05 shows as "02:05 PM".
     * dateFormat gives day, month and four-digit year separated by slashes.
     */
    SimpleDateFormat timeFormate = new SimpleDateFormat("hh:mm a");
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    Snackbar snackbar;





    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initComponent must run first, because it binds the views and the snackbar that later
        // steps use. If initIntentData calls finish(), initData still runs, and
        // displayMedicineRequest's null check stops it from touching any field.
        initComponent();
        initActions();
        initIntentData();
        initData();

    }

    @SuppressLint("ResourceAsColor")
    private void initComponent(){
        setContentView(R.layout.user_medicine_request_view_activity);
        swipeRefreshLayout = findViewById(R.id.refereshLayout);
        medicneRequestImage = findViewById(R.id.medicine_req_img);
        phoneText = findViewById(R.id.user_medicine_request_view_phone);
        dateText = findViewById(R.id.user_medicine_request_view_date);
        timeText = findViewById(R.id.user_medicine_request_view_time);
        totalText = findViewById(R.id.user_medicine_request_view_total);
        priceText = findViewById(R.id.user_medicine_request_view_price);
        taxText = findViewById(R.id.user_medicine_request_view_tax);
        statusText = findViewById(R.id.user_medicine_request_view_status);
        backImageView = findViewById(R.id.medicine_back_image);
        callImageView = findViewById(R.id.pharmacy_phone_img);
        addressText = findViewById(R.id.user_medicine_request_view_address);
        profileButton = findViewById(R.id.profile_btn);
        addressDetailsText = findViewById(R.id.user_medicine_request_view_address_details);
        pharmacyCardView = findViewById(R.id.pharmacy_card);
        pharmacy_name =  findViewById(R.id.user_pharmacy_view_pharamcy);
        pharmacy_phone = findViewById(R.id.pharmacy_phone);
        mapButton = findViewById(R.id.pharamcy_imageButton);
        constraintLayout = findViewById(R.id.h_layout);



        // An indefinite snackbar stays until dismissed. Its action calls the support line through
        // ActivitiesUtilities.callSupport.
        snackbar = Snackbar
                .make(constraintLayout,"عند وجود اى استفسارات يرجى الاتصال بخدمة العملاء 01000000000", Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.call_now), (View view) -> ActivitiesUtilities.callSupport(UserMedicineRequestViewActivity.this));

        snackbar.setActionTextColor(Color.RED);

        // Shown straight away. displayMedicineRequest and onResume then hide it if a pharmacy user
        // is already set.
        snackbar.show();

    }

    private void initActions(){
        // Opens the full image. The circle view itself loads only the thumbnail.
        medicneRequestImage.setOnClickListener(v -> openImage());
        backImageView.setOnClickListener(view -> {
            finish();
        });

        mapButton.setOnClickListener(view -> openGoogleMap());

        // The spinner is stopped as soon as the call is enqueued, not when the response arrives.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            getMedicineRequest();
            swipeRefreshLayout.setRefreshing(false);
        });

        // The number is read back from the pharmacy_phone view, which is filled only when a
        // pharmacy user is set. While that view is empty, tapping does nothing.
        callImageView.setOnClickListener(view -> {
            String phone = pharmacy_phone.getText().toString();
            if(!phone.isEmpty()){
                ActivitiesUtilities.callSupport(phone,this);
            }
        });

        profileButton.setOnClickListener(view -> {
            showProfile(medicineRequest);
        });
    }

    /**
     * Shows ProfileFragment as a dialog, built from the whole request. setCancelable(false) stops
     * back presses and outside touches from closing it, so it closes only from inside the
     * fragment.
     */
    private void showProfile(MedicineRequest pharmacy){
        ProfileFragment pharmacyProfileFragment = ProfileFragment.newInstance(pharmacy);
        pharmacyProfileFragment.show(getSupportFragmentManager(),"sometag");
        pharmacyProfileFragment.setCancelable(false);
    }

    public void getMedicineRequest(){
        // Reloads by the id of the request currently held. A null Call from the service means
        // nothing is sent.
        Call<MedicineRequest> call = medicineRequestService.get(medicineRequest.getId());
        if(call != null) {
            call.enqueue(new Callback<MedicineRequest>() {
                @Override
                public void onResponse(Call<MedicineRequest> call, Response<MedicineRequest> response) {
                    // Runs on the main thread. A null body keeps the old request, while a new one
                    // is stored before it is redrawn, so the buttons then act on the fresh data.
                    if (response.body() != null ) {
                        medicineRequest = response.body();
                        displayMedicineRequest(medicineRequest);

                    }
                }

                @Override
                public void onFailure(Call<MedicineRequest> call, Throwable t) {
                    // On failure only a toast appears, and the displayed values stay as they were.
                    Toast.makeText(getBaseContext(),R.string.try_again,Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    public void openGoogleMap(){
        if(medicineRequest.getLocation() != null){
            // Builds a geo URI that searches at the given coordinates with the user's name as the
            // label. Latitude 30.1, longitude 31.2 and name "Name" give
            // "geo:0,0?q=30.1,31.2(Name)".
            String geoUri = "geo:0,0?q=" + medicineRequest.getLocation().getLatitude()+","+medicineRequest.getLocation().getLangtude() + "(" + medicineRequest.getUser().getName() + ")";
            Uri gmmIntentUri = Uri.parse(geoUri);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // setPackage limits the intent to the Google Maps app instead of letting any map app
            // handle it.
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs after onCreate, so it keeps displayMedicineRequest's choice: the snackbar
        // hides only when a pharmacy user has answered.
        if (medicineRequest != null && medicineRequest.getPharmacyUser() != null){
            snackbar.dismiss();

        }else snackbar.show();


    }
    public void openImage(){
        if(medicineRequest != null && medicineRequest.getImageUrl() != null){
            // Unlike the thumbnail in displayMedicineRequest, this URL has no "?thumb=true", so
            // ImageViewActivity receives the full-size image under the "imageUrl" extra.
            String image = new ApiService().getMediaUrl() +  medicineRequest.getImageUrl();
            Intent intent = new Intent(this, ImageViewActivity.class);
            intent.putExtra("imageUrl", image);
            startActivity(intent);
        }
    }

    private void initIntentData(){
        // Read once from the static slot and cleared at once, so a later launch with nothing set
        // finishes instead of reusing this request.
        medicineRequest = ActivitiesUtilities.medicineRequest;
        ActivitiesUtilities.medicineRequest = null;
        if (medicineRequest ==null) finish();
    }

    private void initData(){
        activitiesUtilities = new ActivitiesUtilities(this);
        // The first draw happens here. After that, redraws come only from getMedicineRequest.
        displayMedicineRequest(medicineRequest);

    }

    /**
     * Takes the request as a parameter, which shadows the field. Callers pass the field, so both
     * name the same object.
     */
    private void displayMedicineRequest(MedicineRequest medicineRequest){
        if(medicineRequest != null){
            phoneText.setText(medicineRequest.getPhone());

            // The date and location are dereferenced without null checks; the total, price and
            // tax, unset until the request is priced, have a "-" fallback.
            dateText.setText(dateFormat.format(medicineRequest.getDate()));
            timeText.setText(timeFormate.format( medicineRequest.getDate()));

            String status = StatusUtil.getStatus(getResources(),medicineRequest.getStatus());
            statusText.setText(status);

            if(medicineRequest.getTotal() != null){
                totalText.setText(medicineRequest.getTotal().toString());
            }else {
                totalText.setText("-");
            }
            if(medicineRequest.getPrice() != null){
                priceText.setText(medicineRequest.getPrice().toString());
            }else {
                priceText.setText("-");

            }
            if(medicineRequest.getTax() != null){
                taxText.setText(medicineRequest.getTax().toString());
            }else {
                taxText.setText("-");
            }

            addressText.setText(medicineRequest.getLocation().getAdress());
            addressDetailsText.setText(medicineRequest.getLocation().getAddressDetail());

            // A pharmacy user marks the request as taken: the card is shown and the snackbar
            // hidden. Without one, the card is removed from the layout with GONE and the snackbar
            // shown.
            if(medicineRequest.getPharmacyUser() != null){
                pharmacyCardView.setVisibility(View.VISIBLE);
                medicineRequest.getPharmacyUser().getName();
                pharmacy_name.setText(medicineRequest.getPharmacyUser().getName().toString());
                pharmacy_phone.setText(medicineRequest.getPharmacyUser().getPhone().toString());

                snackbar.dismiss();

            }else {
                pharmacyCardView.setVisibility(View.GONE);
                snackbar.show();
            }

            // Loads the thumbnail: media base + image path + "?thumb=true".
            Picasso.get().load(new ApiService().getMediaUrl() +  medicineRequest.getImageUrl() + "?thumb=true").into(medicneRequestImage);
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context through LocaleHelper before the resources are built, so the
        // status text and the strings follow that locale.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
