/*
 * Shows one doctor reservation that was chosen on an earlier screen and handed over through the
 * static field ActivitiesUtilities.DoctorReservation. onCreate creates DateUtil before binding the
 * views. initIntentData then takes the reservation, renders it once and clears the static field.
 * Pull-to-refresh reloads the same reservation by id from ReservationService and renders the
 * response. The support button toggles a persistent Snackbar whose action calls
 * ActivitiesUtilities.callSupport.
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
import com.obrelia.ekshefly.entities.Reservation;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.obrelia.ekshefly.retrofit.serviceImpl.ReservationService;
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
Details of the selected doctor reservation
 */
public class UserDoctorReservationViewActivity extends AppCompatActivity {
    TextView usernameText;
    TextView userPhoneText;
    TextView patientNameTV;
    TextView patientPhoneTV;
    TextView patientAgeTV;
    TextView reservTypeTV;
    TextView requestDateTV;
    TextView requestTimeTV;
    TextView reservationDateTV;
    TextView reservationTimeTV;
    TextView dateTV;
    TextView taxTV;
    TextView priceTextView;
    TextView totalTV;
    TextView statusTextView;

    CircleImageView userImageView;

    /**
     * Formats the reservation's dates and times for display.
     */
    DateUtil dateUtil;

    ConstraintLayout constraintLayout;

    SwipeRefreshLayout swipeRefreshLayout;

    FloatingActionButton supportBtn;

    TextView appointmentTV;

    // selected Reservation
    Reservation selectedUserReservation = null;

    // service containing requests to backend reservation methods
    private ReservationService reservationService = new ReservationService();

    /**
     * Built once in initComponent and reused, so the support button always toggles the same
     * instance.
     */
    Snackbar snackbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before initIntentData, because the first render formats dates.
        dateUtil = new DateUtil(this);
        initComponent();
        initActions();
        initIntentData();
        initData();
    }

    @SuppressLint("ResourceAsColor")
    private void initComponent() {
        setContentView(R.layout.user_doctor_reservation_view_actvity);

        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.refereshLayout);

        userImageView = findViewById(R.id.medicine_req_img);
        usernameText = (TextView) findViewById(R.id.user_reservation_view_username);
        userPhoneText = (TextView) findViewById(R.id.user_reservation_view_phone);

        patientNameTV = (TextView) findViewById(R.id.user_reservation_view_patient_name);
        patientPhoneTV = (TextView) findViewById(R.id.user_medicine_request_view_phone);
        patientAgeTV = (TextView) findViewById(R.id.user_reservation_view_patient_age);
        reservTypeTV = (TextView) findViewById(R.id.reserv_type_tvt);

        supportBtn = (FloatingActionButton) findViewById(R.id.floatingActionButton);

        requestDateTV = (TextView) findViewById(R.id.user_medicine_request_view_date);
        requestTimeTV = (TextView) findViewById(R.id.user_medicine_request_view_time);

        reservationDateTV = (TextView) findViewById(R.id.user_doctor_reservation_view_date);
        reservationTimeTV = (TextView) findViewById(R.id.user_doctor_reservation_view_time);

        dateTV = (TextView) findViewById(R.id.user_medicine_request_view_date);

        taxTV = (TextView) findViewById(R.id.user_medicine_request_view_tax);
        priceTextView = (TextView) findViewById(R.id.user_medicine_request_view_price);
        totalTV = (TextView) findViewById(R.id.user_medicine_request_view_total);
        statusTextView = (TextView) findViewById(R.id.user_medicine_request_view_status);

        constraintLayout= findViewById(R.id.h_layout);


        // LENGTH_INDEFINITE keeps the message up until the support button hides it. The action
        // runs the support call helper with this activity.
        snackbar= Snackbar.make(constraintLayout,
                "عند وجود اى استفسارات يرجى الاتصال بخدمة العملاء 01000000000", Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.call_now), view -> ActivitiesUtilities.callSupport( UserDoctorReservationViewActivity.this));

        snackbar.setActionTextColor(Color.RED);
        // Starts hidden; only supportBtn shows it.
        snackbar.dismiss();
    }

    private void initActions() {
        swipeRefreshLayout.setOnRefreshListener(()->{
            getReservation();
            // The refresh indicator is cleared right away; new details appear when the
            // asynchronous call returns.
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
        // The reservation arrives through a static field rather than an intent extra. An empty
        // field means no reservation was chosen, so the screen closes.
        if ( ActivitiesUtilities.DoctorReservation != null)
        {
            selectedUserReservation = ActivitiesUtilities.DoctorReservation;
            displayReservation(selectedUserReservation);
            // Cleared after use, so a later opening of this screen cannot show this reservation
            // again.
            ActivitiesUtilities.DoctorReservation = null;

        } else{
            finish();
        }
    }

    private void initData() {

    }

    public void getReservation() {
        // Fetches by the id of the reservation taken in initIntentData. The response is displayed
        // but not stored in selectedUserReservation, so each refresh queries that same id.
        Call<Reservation> call = reservationService.get(selectedUserReservation.getId());

        if(call != null)
            call.enqueue(new Callback<Reservation>() {
                @Override
                public void onResponse(Call<Reservation> call, Response<Reservation> response) {
                    // A response without a body leaves the current details on screen.
                    if (response.body() != null) {
                        Reservation reservation = response.body();

                        displayReservation(reservation);
                    }
                }

                @Override
                public void onFailure(Call<Reservation> call, Throwable t) {
                    // On failure the details already shown stay, and a short retry message
                    // appears.
                    Toast.makeText(getBaseContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
                }
            });
    }

    /**
     * Display info about Reservation
     * @param reservation
     */
    private void displayReservation(Reservation reservation){
        if (reservation != null )
        {

            // The header shows the doctor, reached through appointment, clinic and doctor. The
            // doctor's job title goes into the view named for the phone.
            usernameText.setText(reservation.getAppointment().getClinic().getDoctor().getName());
            userPhoneText.setText(reservation.getAppointment().getClinic().getDoctor().getJobTitle());

            patientNameTV.setText(reservation.getName());
            patientPhoneTV.setText(reservation.getPhone());
            patientAgeTV.setText(String.valueOf(reservation.getAge()));

           // StatusUtil turns the stored type value into localized text from resources.
           String type = StatusUtil.getReservationType(getResources(), reservation.getType());
            reservTypeTV.setText( type );

            // display request date
            requestDateTV.setText( dateUtil.getDateByDay(reservation.getDate()));
            // Both the request date and the request time come from the single getDate value.
            requestTimeTV.setText( dateUtil.getTime(reservation.getDate()));

            // display reservation Date and Time
            reservationDateTV.setText( dateUtil.getDateByDay(reservation.getAppointmentDate()));
            // The appointment date and time come from two separate fields, unlike the request date
            // and time above.
            reservationTimeTV.setText( dateUtil.getTime(reservation.getAppointmentTime()));

            // Total, clinic price and tax are shown with toString exactly as received, without
            // formatting.
            totalTV.setText(reservation.getTotal().toString());
            priceTextView.setText( reservation.getClinicPrice().toString());
            taxTV.setText( reservation.getTax().toString());

            // display Reservation status
            String status = StatusUtil.getStatus(getResources(), reservation.getStauts());
            // The status code is mapped to localized text by StatusUtil.
            statusTextView.setText( status );


            // The image is loaded only when the doctor has an image path. The path is appended to
            // the media base URL, followed by a thumb=true query.
            if(reservation.getAppointment().getClinic().getDoctor().getImageUrl() != null){

                Picasso.get()
                        .load(new ApiService().getMediaUrl()
                                + reservation.getAppointment().getClinic().getDoctor().getImageUrl()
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
