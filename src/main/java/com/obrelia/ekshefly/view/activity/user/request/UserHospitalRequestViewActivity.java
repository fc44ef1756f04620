/*
 * Shows one hospital request that was chosen on an earlier screen and handed over through the
 * static field ActivitiesUtilities.hospitalRequest. onCreate creates DateUtil, binds the views and
 * wires the listeners. It then takes the request, renders it and clears the static field. The
 * request is kept in currentHospitalRequest, which displayRequest always reads. A pull-to-refresh
 * fetches the request again by id, replaces that field with the response and renders it again. The
 * support button toggles a persistent Snackbar whose action calls ActivitiesUtilities.callSupport.
 */
package com.obrelia.ekshefly.view.activity.user.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.HospitalRequest;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.obrelia.ekshefly.retrofit.serviceImpl.HospitalRequestService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.DateUtil;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.obrelia.ekshefly.utilities.StatusUtil;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
Details of the selected hospital request
 */
public class UserHospitalRequestViewActivity extends AppCompatActivity {
    TextView usernameText;
    TextView userPhoneText;
    TextView patientNameTV;
    TextView patientPhoneTV;
    TextView patientAgeTV;
    TextView requestDateTV;
    TextView requestTimeTV;
    TextView reservationDateTV;
    TextView reservationTimeTV;
    TextView dateTV;
    TextView taxTV;
    TextView priceTextView;
    TextView totalTV;
    TextView statusTextView;
    TextView discountTV;
    TextView noteTV;

    CircleImageView userImageView;

    /**
     * Formats the request date and time; it is created before the first render needs it.
     */
    DateUtil dateUtil;

    ConstraintLayout constraintLayout;

    SwipeRefreshLayout swipeRefreshLayout;

    FloatingActionButton supportBtn;

    TextView appointmentTV;

    // selected hospital request
    HospitalRequest currentHospitalRequest = null;

    // service containing requests to backend hospital request methods
    private HospitalRequestService hospitalRequestService = new HospitalRequestService();

    /**
     * Built once in initComponent, so the support button toggles the same instance.
     */
    Snackbar snackbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created ahead of initIntentData, which formats dates on the first render.
        dateUtil = new DateUtil(this);
        initComponent();
        initActions();
        initIntentData();
        initData();
    }

    @SuppressLint("ResourceAsColor")
    private void initComponent() {
        setContentView(R.layout.user_hospital_request_view_actvity);

        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.refereshLayout);

        userImageView = findViewById(R.id.medicine_req_img);
        usernameText = (TextView) findViewById(R.id.user_reservation_view_username);
        userPhoneText = (TextView) findViewById(R.id.user_reservation_view_phone);

        patientNameTV = (TextView) findViewById(R.id.user_reservation_view_patient_name);
        patientPhoneTV = (TextView) findViewById(R.id.user_medicine_request_view_phone);
        patientAgeTV = (TextView) findViewById(R.id.user_reservation_view_patient_age);

        supportBtn = (FloatingActionButton) findViewById(R.id.floatingActionButton);

        requestDateTV = (TextView) findViewById(R.id.user_medicine_request_view_date);
        requestTimeTV = (TextView) findViewById(R.id.user_medicine_request_view_time);

        reservationDateTV = (TextView) findViewById(R.id.user_doctor_reservation_view_date);
        reservationTimeTV = (TextView) findViewById(R.id.user_doctor_reservation_view_time);

        dateTV = (TextView) findViewById(R.id.user_medicine_request_view_date);

        taxTV = (TextView) findViewById(R.id.user_medicine_request_view_tax);
        priceTextView = (TextView) findViewById(R.id.user_medicine_request_view_price);
        totalTV = (TextView) findViewById(R.id.user_medicine_request_view_total);
        // Discount has its own view in this screen's layout.
        discountTV = (TextView) findViewById(R.id.user_medicine_request_view_discount);
        statusTextView = (TextView) findViewById(R.id.user_medicine_request_view_status);

        // Shows the free-text note carried by the request.
        noteTV = (TextView) findViewById(R.id.user_medicine_request_view_note);

        constraintLayout= findViewById(R.id.h_layout);


        // LENGTH_INDEFINITE keeps the message up until the support button hides it. The action
        // runs the support call helper with this activity.
        snackbar= Snackbar.make(constraintLayout,
                "عند وجود اى استفسارات يرجى الاتصال بخدمة العملاء 01000000000", Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.call_now), view -> ActivitiesUtilities.callSupport( UserHospitalRequestViewActivity.this));

        snackbar.setActionTextColor(Color.RED);
        // Starts hidden; only supportBtn shows it.
        snackbar.dismiss();
    }

    private void initActions() {
        swipeRefreshLayout.setOnRefreshListener(()->{
            getRequest();
            // The refresh indicator is cleared at once; updated details arrive with the callback.
            swipeRefreshLayout.setRefreshing(false);
        });

        supportBtn.setOnClickListener(view -> {
            // A second tap on the button hides the Snackbar that the first tap showed.
            if(snackbar.isShown()){
                snackbar.dismiss();
            }else {
                snackbar.show();
            }
        });
    }

    private void initIntentData() {
        // The request arrives through a static field. A missing request closes the screen.
        if ( ActivitiesUtilities.hospitalRequest != null)
        {

            currentHospitalRequest = ActivitiesUtilities.hospitalRequest;

            if(currentHospitalRequest != null){

                displayRequest();
                // Cleared after the first render, so a later opening of this screen does not reuse
                // this request.
                ActivitiesUtilities.hospitalRequest = null;
            }else
                finish();
        } else{
            finish();
        }
    }

    private void initData() {

    }

    public void getRequest() {
        // Uses the id of the request currently held. A successful response replaces that request,
        // so the next refresh uses the id that came back from the server.
        Call<HospitalRequest> call = hospitalRequestService.get(currentHospitalRequest.getId());

        if(call != null)
            call.enqueue(new Callback<HospitalRequest>() {
                @Override
                public void onResponse(Call<HospitalRequest> call, Response<HospitalRequest> response) {
                    if (response.body() != null) {
                        // The response is stored before displayRequest runs, because
                        // displayRequest takes no argument and always renders the field.
                        currentHospitalRequest = response.body();

                        displayRequest();
                    }
                }

                @Override
                public void onFailure(Call<HospitalRequest> call, Throwable t) {
                    // On failure the request already shown stays, and a short retry message
                    // appears.
                    Toast.makeText(getBaseContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
                }
            });
    }

    /**
     * Display info about the hospital request
     */
    private void displayRequest(){
        if (currentHospitalRequest != null )
        {
            // The header shows the hospital's name.
            usernameText.setText(currentHospitalRequest.getHospital().getName());
            patientNameTV.setText(currentHospitalRequest.getName());
            patientPhoneTV.setText(currentHospitalRequest.getPhone());
            // The age is turned into a string, so setText does not treat it as a resource id.
            patientAgeTV.setText(String.valueOf(currentHospitalRequest.getAge()));

            // display request date
            requestDateTV.setText( dateUtil.getDateByDay(currentHospitalRequest.getDate()));
            // Both the request date and the request time come from the single getDate value.
            requestTimeTV.setText( dateUtil.getTime(currentHospitalRequest.getDate()));

            // Each money value is written only when present. A null leaves the view's earlier text
            // in place, whether from the layout or from an earlier render.
            if(currentHospitalRequest.getTotal() != null)
            totalTV.setText(currentHospitalRequest.getTotal().toString());

            if(currentHospitalRequest.getPrice() != null)
            priceTextView.setText( currentHospitalRequest.getPrice().toString());

            if(currentHospitalRequest.getTax() != null)
            taxTV.setText( currentHospitalRequest.getTax().toString());

            if(currentHospitalRequest.getDiscount() != null)
            discountTV.setText(currentHospitalRequest.getDiscount().toString());

            // The note is set directly, without a null check.
            noteTV.setText(currentHospitalRequest.getNote());

            // display request status
            String status = StatusUtil.getStatus(getResources(), currentHospitalRequest.getStatus());
            // The status code is mapped to localized text by StatusUtil.
            statusTextView.setText( status );

            // The image is loaded only when the hospital has an image path. The path is appended
            // to the media base URL, followed by a thumb=true query.
            if(currentHospitalRequest.getHospital().getImageUrl() != null){

                Picasso.get()
                        .load(new ApiService().getMediaUrl()
                                + currentHospitalRequest.getHospital().getImageUrl()
                                + "?thumb=true")
                        .into(userImageView);
            }
        }
    }

    // Change lang
    @Override
    protected void attachBaseContext(Context newBase){
        // Applies the chosen app language through LocaleHelper before any resources load.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
