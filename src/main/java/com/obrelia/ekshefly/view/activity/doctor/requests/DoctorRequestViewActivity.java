/*
 * Shows one reservation to a doctor and lets them accept or reject it while it is still in the
 * requesting state. The reservation does not come through the intent but through the static field
 * ActivitiesUtilities.DoctorReservation, which is read once and then cleared; if it is empty the
 * screen closes. Accept and reject both go through saveResponse, which posts the choice over
 * Retrofit with the stored access token, copies the server's returned status onto the local
 * reservation and redraws it, so the accept/reject panel disappears once the status leaves
 * requesting. A phone icon dials the patient's number.
 */
package com.obrelia.ekshefly.view.activity.doctor.requests;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.AccessToken;
import com.obrelia.ekshefly.entities.Reservation;
import com.obrelia.ekshefly.entities.ResponseModel;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.obrelia.ekshefly.retrofit.service.RetrofitService;
import com.obrelia.ekshefly.retrofit.serviceImpl.AccessTokenService;
import com.obrelia.ekshefly.retrofit.serviceImpl.ReservationService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.DateUtil;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DoctorRequestViewActivity extends AppCompatActivity {

    /**
     * Filled by displayReservation: userNameTV and userPhoneTV show the requesting user, and the
     * patient fields show the name, phone and age stored on the reservation itself.
     */
    TextView userNameTV, userPhoneTV,
            patientNameTV, patientPhoneTV, patientAgeTV ,
            reservationDateText, reservationTimeText ,requestDateText , requestTimeText ,
            taxTV, totalTV , statusTextView, clinicName;


    Button acceptButton , rejectButton;
    /**
     * Panel holding the accept and reject buttons; it is hidden for any status other than
     * requesting, and nothing in this class shows it again.
     */
    ConstraintLayout responseLayout;
    CircleImageView userImage;
    ImageView callImg;

    ActivitiesUtilities utilities;
    /**
     * Set only from the static hand-off in initIntentData, then updated in place with the server's
     * status after a response.
     */
    private Reservation reservation = null;
    private ReservationService reservationService = new ReservationService();
    /**
     * Built in onCreate before initIntentData, because displayReservation formats every date and
     * time through it.
     */
    DateUtil dateUtil = null;



    /**
     * Order matters here: the views and dateUtil must exist before initIntentData draws the
     * reservation, while utilities from initData is only needed later, when a button is tapped.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctor_request_view_activity);
        dateUtil = new DateUtil(this);
        initComponent();
        initIntentData();
        initData();
        initActions();
    }
    private void initComponent(){

        userNameTV = (TextView) findViewById(R.id.reservation_doctor_name_text);
        userPhoneTV = (TextView) findViewById(R.id.reservation_department_name_text);
        requestDateText = (TextView) findViewById(R.id.doctor_request_view_request_date);
        requestTimeText = (TextView) findViewById(R.id.doctor_request_view_request_time);
        reservationDateText = (TextView) findViewById(R.id.doctor_request_view_reservation_date);
        reservationTimeText = (TextView) findViewById(R.id.doctor_request_view_reservation_time);
        clinicName = (TextView) findViewById(R.id.doctor_request_view_clinic_name);
        patientNameTV = (TextView) findViewById(R.id.reservation_patient_name_tv);
        patientPhoneTV = (TextView) findViewById(R.id.reservation_patient_phone_tv);
        patientAgeTV = (TextView) findViewById(R.id.reservation_view_patient_age_tv);
        taxTV = (TextView) findViewById(R.id.reservation_tax_tv);
        totalTV = (TextView) findViewById(R.id.reservation_total_tv);
        statusTextView = (TextView) findViewById(R.id.status_request_text);
        acceptButton = (Button) findViewById(R.id.doctor_request_view_accepted);
        rejectButton = (Button) findViewById(R.id.doctor_request_view_reject);
        responseLayout = (ConstraintLayout) findViewById(R.id.response_layout);
        userImage = (CircleImageView) findViewById(R.id.doctor_request_user_image);
        callImg = (ImageView) findViewById(R.id.doctor_request_nurse_phone_img);


    }
    private void initActions(){

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveResponse(true);
            }
        });
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveResponse(false);
            }
        });
        callImg.setOnClickListener(view -> {
            // Dials the patient phone stored on the reservation, not the requesting user's phone;
            // an empty number does nothing.
            String phone = reservation.getPhone();
            if (!(phone.isEmpty())){ ActivitiesUtilities.callSupport(phone ,  DoctorRequestViewActivity.this);
            }
        });

    }

    private void initIntentData() {
        if(ActivitiesUtilities.DoctorReservation != null){
            reservation = ActivitiesUtilities.DoctorReservation;
            // Cleared right after it is taken, so opening this screen again without a fresh
            // hand-off closes it instead of showing an old reservation.
            ActivitiesUtilities.DoctorReservation = null;
            displayReservation(reservation);
        }else {
            // finish() does not stop onCreate, so initData and initActions still run on the
            // closing activity.
            finish();
        }
    }

    private void initData(){

        utilities = new ActivitiesUtilities(this);

    }

    private void displayReservation(Reservation reservation){
        if(reservation != null){
            userNameTV.setText(reservation.getUser().getName());
            userPhoneTV.setText(reservation.getUser().getPhone());
            patientNameTV.setText(reservation.getName());
            patientPhoneTV.setText(reservation.getPhone());
            patientAgeTV.setText(String.valueOf(reservation.getAge()));
            // The request date and time both come from getDate, while the appointment uses
            // separate date and time fields.
            requestDateText.setText(dateUtil.getDateByDay(reservation.getDate()));
            requestTimeText.setText(dateUtil.getTime(reservation.getDate()));
            reservationDateText.setText(dateUtil.getDateByDay(reservation.getAppointmentDate()));
            reservationTimeText.setText(dateUtil.getTime(reservation.getAppointmentTime()));
            clinicName.setText(reservation.getAppointment().getClinic().getName());

            // Total and tax are shown through toString as they are, with no currency formatting.
            totalTV.setText(reservation.getTotal().toString());
            taxTV.setText(reservation.getTax().toString());
            // A status value that is null or not recognised gives a null label.
            String status = getStatus(reservation.getStauts());
            statusTextView.setText(status);

            // With no image path the avatar keeps what the layout sets; a failed load shows
            // sign_person.
            if(reservation.getUser().getImageUrl() != null) {
                Picasso.get().load(new ApiService().getMediaUrl() + reservation.getUser().getImageUrl() + "?thumb=true")
                        .error(R.drawable.sign_person)
                        .into(userImage);
            }
            // This check is case-sensitive, unlike getStatus, and it only hides the panel; while
            // the status is still requesting the panel stays visible.
            if(!(reservation.getStauts().equals(Reservation.status.requesting.toString()))){
                responseLayout.setVisibility(View.GONE);

            }

        }
    }

    /**
     * Maps the four known status codes to localized labels, ignoring case; for example "Accepted"
     * and "accepted" both give status_accepted, and anything else returns null.
     */
    private String getStatus(String statusValue) {
        String status = null;
        if(statusValue != null) {
            if (statusValue.equalsIgnoreCase(Reservation.status.requesting.toString())) {
                status = getResources().getString(R.string.status_requesting);
            } else if (statusValue.equalsIgnoreCase(Reservation.status.accepted.toString())) {
                status = getResources().getString(R.string.status_accepted);
            }  else if (statusValue.equalsIgnoreCase(Reservation.status.rejected.toString())) {
                status = getResources().getString(R.string.status_rejected);
            }  else if (statusValue.equalsIgnoreCase(Reservation.status.timeout.toString())) {
                status = getResources().getString(R.string.status_timeout);
            }
        }
        return status;
    }

    /**
     * Sends accept (true) or reject (false) for this reservation with a Bearer token. With a
     * stored token it shows the progress dialog and dismisses it in both callbacks.
     */
    private void saveResponse(boolean accepted){

        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        // With no stored token nothing is sent and the user gets no feedback.
        if(accessToken != null){
            utilities.showDialog();

            // enqueue runs the request off the main thread, and on Android Retrofit delivers the
            // callbacks on the main thread, so the views can be updated directly inside them.
            RetrofitService.Fetcher
                    .getInstance()
                    .saveReservationResponse(reservation.getId(), accepted ,"Bearer " + accessToken.getToken())
                    .enqueue(new Callback<ResponseModel>() {
                        @Override
                        public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {

                            // A response with no parsed body, which is what Retrofit returns for
                            // non-success HTTP codes, leaves the status unchanged and only closes
                            // the dialog.
                            if (response.body() != null) {
                                ResponseModel responseModel = response.body();
                                if (responseModel.getBody() != null) {
                                    // Gson decodes the untyped body as a LinkedTreeMap; its
                                    // "status" entry becomes the reservation's new status, and
                                    // redrawing hides the panel once that status is no longer
                                    // requesting.
                                    String status = ((LinkedTreeMap) responseModel.getBody()).get("status").toString();
                                    reservation.setStauts(status);
                                    displayReservation(reservation);
                                }
                            }

                            utilities.dismissDialog();
                        }

                        @Override
                        public void onFailure(Call<ResponseModel> call, Throwable t) {
                            // On a network failure the status stays as it was and the buttons
                            // remain visible, so the doctor can try again.
                            utilities.dismissDialog();
                            Toast.makeText(getBaseContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
                        }
                    });
        }


    }
    @Override
    protected void attachBaseContext(Context base) {
        // Applies the app's chosen language before any resources are loaded.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
