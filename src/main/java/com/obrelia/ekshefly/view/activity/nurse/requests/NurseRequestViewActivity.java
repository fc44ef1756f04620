/*
 * Shows one nurse request and lets the nurse accept or reject it. The request arrives through the
 * static ActivitiesUtilities.nurseRequest slot: initIntentData takes it, clears the slot, and
 * finishes the screen when the slot is empty. displayNurseRequest fills every field, hides the
 * accept/reject panel unless the status is "requesting", and wires the map and call buttons.
 * saveResponse sends the choice with a bearer token; on success the server's status is written
 * back into the request and the screen is drawn again, which hides the panel once the status has
 * moved on.
 */
package com.obrelia.ekshefly.view.activity.nurse.requests;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.AccessToken;
import com.obrelia.ekshefly.entities.Location;
import com.obrelia.ekshefly.entities.NurseRequest;
import com.obrelia.ekshefly.entities.ResponseModel;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.obrelia.ekshefly.retrofit.service.RetrofitService;
import com.obrelia.ekshefly.retrofit.serviceImpl.AccessTokenService;
import com.obrelia.ekshefly.retrofit.serviceImpl.NurseRequestService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.DateUtil;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Response;

public class NurseRequestViewActivity extends AppCompatActivity {

    TextView userNameTV, patientNameTV, patientPhoneTV, patientAgeTV, dateTV, appointmentTV, totalTV, taxTV, statusTextView, usergendreTextView, userPhoneTV, addressText, visitDateText, visitTimeText;
    TextView requestDetailsTextView;
    Button acceptButton, rejectButton;
    ConstraintLayout responseLayout;
    CircleImageView userImage;
    ImageButton mapButton;
    ImageView callImg;
    /**
     * Kept for the activity's lifetime so the click handlers in saveResponse and openGoogleMap can
     * read the request; it stays null until initIntentData fills it.
     */
    private NurseRequest nurseRequest = null;
    private NurseRequestService nurseRequestService = new NurseRequestService();
    DateUtil dateUtil;
    ActivitiesUtilities utilities;

    /**
     * dateUtil is created before initIntentData because displaying the request formats dates;
     * utilities is only needed later, when a response is sent.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nurse_request_view_activity);
        dateUtil = new DateUtil(this);
        this.initComponent();
        this.initIntentData();
        this.initData();
        this.initActions();
    }

    private void initComponent() {
        userNameTV = (TextView) findViewById(R.id.nurseRequest_doctor_name_text);
        userPhoneTV = (TextView) findViewById(R.id.nurseRequest_department_name_text);
        requestDetailsTextView = (TextView) findViewById(R.id.request_details_tv);
        dateTV = (TextView) findViewById(R.id.rexervation_date_tv);
        patientNameTV = (TextView) findViewById(R.id.nurseRequest_patient_name_tv);
        patientPhoneTV = (TextView) findViewById(R.id.nurseRequest_patient_phone_tv);
        patientAgeTV = (TextView) findViewById(R.id.nurseRequest_view_patient_age_tv);
        taxTV = (TextView) findViewById(R.id.nurseRequest_tax_tv);
        totalTV = (TextView) findViewById(R.id.nurseRequest_total_tv);
        appointmentTV = (TextView) findViewById(R.id.appointment_tv);
        statusTextView = (TextView) findViewById(R.id.status_request_text);
        usergendreTextView = (TextView) findViewById(R.id.nurseRequest_view_patient_gendre_tv);
        acceptButton = (Button) findViewById(R.id.doctor_request_view_accepted);
        rejectButton = (Button) findViewById(R.id.doctor_request_view_reject);
        responseLayout = (ConstraintLayout) findViewById(R.id.response_layout);
        userImage = (CircleImageView) findViewById(R.id.doctor_request_user_image);
        addressText = (TextView) findViewById(R.id.address_request_text);
        mapButton = (ImageButton) findViewById(R.id.nurse_map_button);
        callImg = (ImageView) findViewById(R.id.nurse_request_nurse_phone_img);
        visitDateText = (TextView) findViewById(R.id.nurse_request_view_visit_date);
        visitTimeText = (TextView) findViewById(R.id.nurse_request_view_visit_time);
    }

    /**
     * Accept sends true and reject sends false to the same saveResponse call.
     */
    private void initActions() {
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
    }

    /**
     * The slot is cleared once it is read, so a later launch without a newly set request finds
     * null and finishes instead of showing an old request.
     */
    private void initIntentData() {

        if (ActivitiesUtilities.nurseRequest != null) {
            this.nurseRequest = ActivitiesUtilities.nurseRequest;
            ActivitiesUtilities.nurseRequest = null;
            this.displayNurseRequest(this.nurseRequest);
        } else {
            this.finish();
        }
    }

    private void initData() {
        this.utilities = new ActivitiesUtilities(this);
    }

    private void displayNurseRequest(NurseRequest nurseRequest) {
        if (nurseRequest != null) {

            userNameTV.setText(nurseRequest.getUser().getName());
            userPhoneTV.setText(nurseRequest.getUser().getPhone());
            patientNameTV.setText(nurseRequest.getName());
            patientPhoneTV.setText(nurseRequest.getPhone());
            // String.valueOf makes setText show the age as text rather than use the overload that
            // treats an int as a resource id.
            patientAgeTV.setText(String.valueOf(nurseRequest.getAge()));
            // The creation timestamp is split into a day label and a time label; the visit uses
            // separate date and time values.
            dateTV.setText(dateUtil.getDateByDay(nurseRequest.getCreatedDate()));
            appointmentTV.setText(dateUtil.getTime(nurseRequest.getCreatedDate()));
            visitDateText.setText(dateUtil.getDateByDay(nurseRequest.getDate()));
            visitTimeText.setText(dateUtil.getTime(nurseRequest.getTime()));
            totalTV.setText(nurseRequest.getTotal().toString());
            taxTV.setText(nurseRequest.getTax().toString());
            String status = getStatus(nurseRequest.getStatus());
            statusTextView.setText(status);
            // getGender returns a string resource id, so the int overload of setText is the right
            // one here.
            usergendreTextView.setText(getGender(nurseRequest.getNurseGender()));
            requestDetailsTextView.setText(nurseRequest.getNote());
            // Without a location the address view keeps whatever text the layout gave it.
            if (nurseRequest.getLocation() != null) {
                addressText.setText(nurseRequest.getLocation().getAdress());
            }
            mapButton.setOnClickListener(view -> {
                openGoogleMap();
            });
            if (nurseRequest.getUser().getImageUrl() != null) {
                Picasso.get().load(new ApiService().getMediaUrl() + nurseRequest.getUser().getImageUrl() + "?thumb=true").error(R.drawable.sign_person).into(userImage);
            }
            // Any status other than exactly "requesting" hides accept/reject. This check is
            // case-sensitive, while getStatus ignores case.
            if (!nurseRequest.getStatus().equals(NurseRequest.status.requesting.toString())) {
                responseLayout.setVisibility(View.GONE);
            }
            // Dials the patient's phone from the request, not the requesting user's phone; an
            // empty number does nothing.
            callImg.setOnClickListener(view -> {
                String phone = nurseRequest.getPhone();
                if (!phone.isEmpty()) {
                    ActivitiesUtilities.callSupport(phone, this);
                }
            });
        }
    }


    /**
     * Maps "male" to R.string.male, "female" to R.string.female, and any other value to
     * R.string.not_detemin; the match is case-sensitive.
     */
    private int getGender(String gender) {
        return gender.equals("male") ? R.string.male : (gender.equals("female")) ? R.string.female : R.string.not_detemin;
    }

    /**
     * Matches the raw status to a localized label ignoring case, so "Accepted" and "accepted" both
     * give status_accepted; a null or unknown value returns null, and setText then shows empty
     * text.
     */
    private String getStatus(String statusValue) {
        String status = null;
        if (statusValue != null) {
            if (statusValue.equalsIgnoreCase(NurseRequest.status.requesting.toString())) {
                status = this.getResources().getString(R.string.status_requesting);
            } else if (statusValue.equalsIgnoreCase(NurseRequest.status.accepted.toString())) {
                status = this.getResources().getString(R.string.status_accepted);
            } else if (statusValue.equalsIgnoreCase(NurseRequest.status.rejected.toString())) {
                status = this.getResources().getString(R.string.status_rejected);
            } else if (statusValue.equalsIgnoreCase(NurseRequest.status.timeout.toString())) {
                status = this.getResources().getString(R.string.status_timeout);
            }
        }
        return status;
    }

    /**
     * Needs a location with both coordinates, otherwise nothing happens. For latitude 30.1,
     * longitude 31.2 and patient name Home, the URI is "geo:0,0?q=30.1,31.2(Home)", where the
     * bracketed name becomes the pin label; setPackage limits the intent to the Google Maps app.
     */
    public void openGoogleMap() {
        if (nurseRequest.getLocation() != null) {
            Location location = nurseRequest.getLocation();
            if (location.getLatitude() != null && location.getLangtude() != null) {
                String pinLabel = "(" + nurseRequest.getName() + ")";
                String geo = "geo:0,0?q="+location.getLatitude()+","+location.getLangtude()+pinLabel;
                Uri gmmIntentUri = Uri.parse(geo);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            }
        }
    }

    /**
     * Without a stored token nothing is sent and no message appears; otherwise a progress dialog
     * is shown, and it is dismissed in both the response and failure callbacks.
     */
    private void saveResponse(boolean accepted) {
        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        if (accessToken != null) {
            this.utilities.showDialog();
            RetrofitService.Fetcher.getInstance().saveNurseRequestResponse(nurseRequest.getId(), accepted, "Bearer " + accessToken.getToken())
                    .enqueue(new retrofit2.Callback<ResponseModel>() {
                        @Override
                        public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                            if (response.body() != null) {
                                ResponseModel responseModel = response.body();
                                if (responseModel.getBody() != null) {
                                    // Gson turns the untyped body into a LinkedTreeMap, so the new
                                    // status is read by key and turned into a string.
                                    String status = ((LinkedTreeMap) responseModel.getBody()).get("status").toString();
                                    nurseRequest.setStatus(status);
                                    // Drawing the screen again updates the status label and hides
                                    // the response panel, since the status is no longer
                                    // "requesting".
                                    displayNurseRequest(nurseRequest);
                                } else {
                                    // A response that has no body payload shows the server's
                                    // message instead of changing the request.
                                    Toast.makeText(getBaseContext(), responseModel.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                            utilities.dismissDialog();
                        }

                        @Override
                        public void onFailure(Call<ResponseModel> call, Throwable t) {
                            utilities.dismissDialog();
                            Toast.makeText(getBaseContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
