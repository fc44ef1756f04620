/*
 * Shows one hospital request and lets the hospital accept or reject it. The request arrives
 * through the static ActivitiesUtilities.hospitalRequest field rather than the intent. onCreate
 * binds the views, then takes and displays the request, then creates the utilities helper and last
 * wires the buttons. When the server answers an accept or reject, the returned status is written
 * back into the same request object and displayHospitalRequest redraws the screen. That redraw
 * hides the accept/reject panel once the status is no longer "requesting".
 */
package com.obrelia.ekshefly.view.activity.hospital.requests;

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
import com.obrelia.ekshefly.entities.HospitalRequest;
import com.obrelia.ekshefly.entities.ResponseModel;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.obrelia.ekshefly.retrofit.service.RetrofitService;
import com.obrelia.ekshefly.retrofit.serviceImpl.AccessTokenService;
import com.obrelia.ekshefly.retrofit.serviceImpl.HospitalRequestService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.DateUtil;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HospitalRequestViewActivity extends AppCompatActivity {

    TextView userNameTV, userPhoneTV, patientNameTV, patientPhoneTV, statusTextView, patientAgeTV;
    TextView totalTV, taxTV, discountTV, priceTv;
    TextView noteTv;

    TextView requestDateText, requestTimeText;
    Button acceptButton, rejectButton;
    CircleImageView userImage;
    ImageView callImg;
    /**
     * The request taken from the static hand-off; saveResponse reads its id and updates its status
     * in place so a redraw shows the server's answer.
     */
    private HospitalRequest hospitalRequest = null;
    private HospitalRequestService hospitalRequestService = new HospitalRequestService();
    DateUtil dateUtil = null;
    ConstraintLayout responseLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hospital_request_view_activity);
        // Created before initIntentData because displayHospitalRequest formats the request date
        // and time through it.
        dateUtil = new DateUtil(this);
        initComponent();
        // Views must already be bound here, since reading the request also displays it.
        initIntentData();
        initData();
        // Runs after initData so the utilities helper exists before any accept or reject click
        // uses its dialog.
        initActions();
    }

    private void initComponent() {
        userNameTV = findViewById(R.id.reservation_doctor_name_text);
        userPhoneTV = findViewById(R.id.reservation_department_name_text);
        requestDateText = findViewById(R.id.doctor_request_view_reservation_date);
        requestTimeText = findViewById(R.id.doctor_request_view_reservation_time);
        patientNameTV = findViewById(R.id.reservation_patient_name_tv);
        patientPhoneTV = findViewById(R.id.reservation_patient_phone_tv);
        patientAgeTV = findViewById(R.id.reservation_view_patient_age_tv);
        taxTV = findViewById(R.id.reservation_tax_tv);
        totalTV = findViewById(R.id.reservation_total_tv);
        discountTV = findViewById(R.id.reservation_discount_tv);
        priceTv = findViewById(R.id.reservation_price_tv);
        statusTextView = findViewById(R.id.status_request_text);
        acceptButton = findViewById(R.id.doctor_request_view_accepted);
        rejectButton = findViewById(R.id.doctor_request_view_reject);
        responseLayout = findViewById(R.id.response_layout);
        userImage = findViewById(R.id.doctor_request_user_image);
        callImg = findViewById(R.id.doctor_request_nurse_phone_img);
        noteTv = findViewById(R.id.user_medicine_request_view_note);
    }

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
        // Dials the patient phone stored on the request, not the requesting user's phone, and does
        // nothing when that string is empty.
        callImg.setOnClickListener(view -> {
            String phone = hospitalRequest.getPhone();
            if (!phone.isEmpty()) {
                ActivitiesUtilities.callSupport(phone, this);
            }
        });
    }

    /**
     * The static field is cleared after reading, so a later open of this screen without a fresh
     * hand-off finishes instead of showing the old request.
     */
    private void initIntentData() {
        if (ActivitiesUtilities.hospitalRequest != null) {
            hospitalRequest = ActivitiesUtilities.hospitalRequest;
            ActivitiesUtilities.hospitalRequest = null;
            displayHospitalRequest(hospitalRequest);
        } else {
            finish();
        }
    }

    ActivitiesUtilities utilities;

    private void initData() {
        utilities = new ActivitiesUtilities(this);
    }

    /**
     * The user's name, phone and image belong to the account that sent the request, while the
     * name, phone and age read straight off the request belong to the patient. Each money field is
     * set only when non-null, so a missing value keeps the layout's own text.
     */
    private void displayHospitalRequest(HospitalRequest request) {
        if (request != null) {
            userNameTV.setText(request.getUser().getName());
            userPhoneTV.setText(request.getUser().getPhone());
            patientNameTV.setText(request.getName());
            patientPhoneTV.setText(request.getPhone());
            patientAgeTV.setText(String.valueOf(request.getAge()));
            requestDateText.setText(dateUtil.getDateByDay(request.getDate()));
            requestTimeText.setText(dateUtil.getTime(request.getDate()));
            noteTv.setText(request.getNote());
            if (request.getTotal() != null) {
                totalTV.setText(request.getTotal().toString());
            }
            if (request.getTax() != null) {
                taxTV.setText(request.getTax().toString());
            }
            if (request.getDiscount() != null) {
                discountTV.setText(request.getDiscount().toString());
            }
            if (request.getPrice() != null) {
                priceTv.setText(request.getPrice().toString());
            }

            // Unknown statuses map to null, which leaves the status text empty.
            String status = getStatus(request.getStatus());
            statusTextView.setText(status);
            if (request.getUser().getImageUrl() != null) {
                Picasso.get().load(new ApiService().getMediaUrl() + request.getUser().getImageUrl() + "?thumb=true").error(R.drawable.sign_person).into(userImage);
            }
            // This check is exact, while getStatus ignores case; a status of "requesting" keeps
            // the panel, and anything else, such as "accepted" after a response, hides it for
            // good.
            if (!request.getStatus().equals(HospitalRequest.Statuses.requesting.toString())) {
                responseLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Matches the raw value case-insensitively against each Statuses name, so "ACCEPTED" and
     * "accepted" both give the status_accepted string; null or unmatched input returns null.
     */
    private String getStatus(String statusValue) {
        String status = null;
        if (statusValue != null) {
            if (statusValue.equalsIgnoreCase(HospitalRequest.Statuses.requesting.toString())) {
                status = getResources().getString(R.string.status_requesting);
            } else if (statusValue.equalsIgnoreCase(HospitalRequest.Statuses.accepted.toString())) {
                status = getResources().getString(R.string.status_accepted);
            } else if (statusValue.equalsIgnoreCase(HospitalRequest.Statuses.rejected.toString())) {
                status = getResources().getString(R.string.status_rejected);
            } else if (statusValue.equalsIgnoreCase(HospitalRequest.Statuses.timeout.toString())) {
                status = getResources().getString(R.string.status_timeout);
            }
        }
        return status;
    }


    /**
     * The waiting dialog is shown and the call sent only when a stored access token exists; both
     * callbacks dismiss the dialog.
     */
    private void saveResponse(boolean accepted) {
        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        if (accessToken != null) {
            utilities.showDialog();
            // Sends the request id and the accept flag (true for accept, false for reject), with
            // the stored token as a Bearer authorization value.
            RetrofitService.Fetcher.getInstance().saveHospitalRequestResponse(hospitalRequest.getId(), accepted, "Bearer " + accessToken.getToken()).enqueue(new Callback<ResponseModel>() {
                @Override
                public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                    if (response.body() != null) {
                        ResponseModel responseModel = response.body();
                        // Gson leaves the untyped body as a LinkedTreeMap; its "status" entry
                        // becomes the request's new status, and redisplaying with it hides the
                        // response panel. A null body leaves the screen unchanged.
                        if (responseModel.getBody() != null) {
                            String status = ((LinkedTreeMap) responseModel.getBody()).get("status").toString();
                            hospitalRequest.setStatus(status);
                            displayHospitalRequest(hospitalRequest);
                        }
                    }
                    utilities.dismissDialog();
                }

                @Override
                public void onFailure(Call<ResponseModel> call, Throwable t) {
                    // The request and screen stay as they were, so the user can press accept or
                    // reject again.
                    utilities.dismissDialog();
                    Toast.makeText(getBaseContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Wraps the base context through LocaleHelper.onAttach before anything else uses it, so
     * resources are read from the context it returns.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
