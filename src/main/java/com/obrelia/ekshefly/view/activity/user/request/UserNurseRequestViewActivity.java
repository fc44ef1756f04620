/*
 * Shows a single nurse request that another screen places in the static
 * ActivitiesUtilities.nurseRequest slot, and reloads it from the server when the user swipes down.
 * onCreate builds the views and the support snackbar before it reads that slot, because
 * displayNurseRequest writes into those views and shows or dismisses the snackbar. The request
 * held in the nurseRequest field is shared by the swipe refresh, the nurse profile button, the
 * call icon (through the phone text it fills in) and onResume, which draws it again. The nurse
 * card is shown and the snackbar dismissed only while the request has a nurse user assigned.
 */
package com.obrelia.ekshefly.view.activity.user.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.AccessToken;
import com.obrelia.ekshefly.entities.NurseRequest;
import com.obrelia.ekshefly.entities.ResponseModel;
import com.obrelia.ekshefly.retrofit.service.RetrofitService;
import com.obrelia.ekshefly.retrofit.serviceImpl.AccessTokenService;
import com.obrelia.ekshefly.retrofit.serviceImpl.NurseRequestService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.DateUtil;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.obrelia.ekshefly.view.fragment.ProfileFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserNurseRequestViewActivity extends AppCompatActivity {
    TextView addressDetailsText;
    TextView addressText;
    TextView appointmentTV;
    ImageView callImg;
    ConstraintLayout constraintLayout;
    TextView dateTV;
    DateUtil dateUtil;
    CardView nurseCardView;
    TextView nursePhoneText;
    Button nurseProfileButton;
    TextView nurseText;
    TextView patientAgeTV;
    TextView patientNameTV;
    TextView patientPhoneTV;
    TextView requestDetails;
    Snackbar snackbar;
    TextView statusTextView;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView taxTV;
    TextView totalTV;
    TextView userGender;
    ActivitiesUtilities utilities;
    TextView visitDateText;
    TextView visitTimeText;
    /**
     * The request on screen. It is set from the static slot in initIntentData and replaced by each
     * refresh whose response has a body, and every display, refresh and profile action reads it
     * from here.
     */
    private NurseRequest nurseRequest = null;
    private NurseRequestService nurseRequestService = new NurseRequestService();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_nurse_request_view_activity);
        // dateUtil has to exist before initIntentData, because displaying the request formats its
        // dates and times with it.
        this.dateUtil = new DateUtil(this);
        // Views are bound before initIntentData, since displayNurseRequest writes into them
        // straight away.
        initComponent();
        initActions();
        initIntentData();
        initData();
    }

    @SuppressLint("ResourceAsColor")
    private void initComponent() {
        this.swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refereshLayout);
        this.constraintLayout = (ConstraintLayout) findViewById(R.id.h_layout);
        this.patientNameTV = (TextView) findViewById(R.id.user_nurse_request_view_patient);
        this.patientPhoneTV = (TextView) findViewById(R.id.user_nurse_request_view_phone);
        this.patientAgeTV = (TextView) findViewById(R.id.user_nurse_request_view_age);
        this.userGender = (TextView) findViewById(R.id.user_nurse_gender);
        this.requestDetails = (TextView) findViewById(R.id.user_nurse_request_details);
        this.dateTV = (TextView) findViewById(R.id.user_nurse_request_view_date);
        this.appointmentTV = (TextView) findViewById(R.id.user_nurse_request_view_time);
        this.visitDateText = (TextView) findViewById(R.id.user_nurse_request_view_visit_date);
        this.visitTimeText = (TextView) findViewById(R.id.user_nurse_request_view_visit_time);
        this.nurseCardView = (CardView) findViewById(R.id.nurse_card);
        this.callImg = (ImageView) findViewById(R.id.nurse_phone_img);
        this.nurseProfileButton = (Button) findViewById(R.id.nurse_profile_btn);
        this.taxTV = (TextView) findViewById(R.id.user_nurse_request_view_tax);
        this.totalTV = (TextView) findViewById(R.id.user_nurse_request_view_total);
        this.statusTextView = (TextView) findViewById(R.id.user_nurse_request_view_status);
        this.nurseText = (TextView) findViewById(R.id.user_nurse_view);
        this.nursePhoneText = (TextView) findViewById(R.id.nurse_phone);
        this.addressText = (TextView) findViewById(R.id.user_nurse_view_address);
        this.addressDetailsText = (TextView) findViewById(R.id.user_nurse_view_address_details);
        // The support message stays up until it is dismissed. It is shown by default and
        // dismissed only once a nurse is assigned.
        this.snackbar = Snackbar.make(this.constraintLayout, "\u0639\u0646\u062f \u0648\u062c\u0648\u062f \u0627\u0649 \u0627\u0633\u062a\u0641\u0633\u0627\u0631\u0627\u062a \u064a\u0631\u062c\u0649 \u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u0628\u062e\u062f\u0645\u0629 \u0627\u0644\u0639\u0645\u0644\u0627\u0621 01000000000", Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.call_now), new View.OnClickListener() {
            public void onClick(View view) {
                ActivitiesUtilities.callSupport(UserNurseRequestViewActivity.this);
            }
        });
        this.snackbar.setActionTextColor(Color.RED);
        this.snackbar.show();
        // The nurse card stays hidden until displayNurseRequest finds a nurse user on the request.
        this.nurseCardView.setVisibility(View.GONE);
    }

    private void initActions() {
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                UserNurseRequestViewActivity.this.getNurseRequest();
                // The spinner is cleared as soon as the call is queued, not when it finishes, so
                // the screen changes later from the callback.
                UserNurseRequestViewActivity.this.swipeRefreshLayout.setRefreshing(false);
            }
        });
        this.nurseProfileButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The whole request, not only its nurse user, is handed to the profile dialog.
                UserNurseRequestViewActivity.this.showNurseData(UserNurseRequestViewActivity.this.nurseRequest);
            }
        });
        this.callImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The number is taken from the text view that displayNurseRequest fills from the
                // nurse user, so the call is skipped while that text is empty.
                String phone = UserNurseRequestViewActivity.this.nursePhoneText.getText().toString();
                if (!phone.isEmpty()) {
                    ActivitiesUtilities.callSupport(phone, UserNurseRequestViewActivity.this);
                }
            }
        });
    }

    private void showNurseData(NurseRequest nurse) {
        ProfileFragment nurseFragment = ProfileFragment.newInstance(nurse);
        nurseFragment.show(getSupportFragmentManager(), "sometag");
        // With cancelable set to false, the dialog does not close on the back key or on a tap
        // outside it.
        nurseFragment.setCancelable(false);
    }

    public void getNurseRequest() {
        // This reads the id of the held request, so it needs nurseRequest to be set;
        // initIntentData finishes the activity when no request was handed over.
        Call<NurseRequest> call = this.nurseRequestService.get(this.nurseRequest.getId());
        // When the service hands back no call, the refresh does nothing.
        if (call != null) {
            call.enqueue(new Callback<NurseRequest>() {
                public void onResponse(Call<NurseRequest> call, Response<NurseRequest> response) {
                    // Retrofit gives a null body for non-success responses, so in that case the
                    // old request stays on screen and no message is shown.
                    if (response.body() != null) {
                        UserNurseRequestViewActivity.this.nurseRequest = response.body();
                        UserNurseRequestViewActivity.this.displayNurseRequest(UserNurseRequestViewActivity.this.nurseRequest);
                    }
                }

                public void onFailure(Call<NurseRequest> call, Throwable t) {
                    // On a network failure only a try-again toast appears and the displayed data
                    // is kept.
                    Toast.makeText(UserNurseRequestViewActivity.this.getBaseContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void initIntentData() {
        if (ActivitiesUtilities.nurseRequest != null) {
            this.nurseRequest = ActivitiesUtilities.nurseRequest;
            // The static slot is cleared after it is read, so a later opening of this screen
            // cannot show a request that was left there from before.
            ActivitiesUtilities.nurseRequest = null;
            displayNurseRequest(this.nurseRequest);
            return;
        }
        // If no request was handed over the activity closes; onCreate still goes on to run
        // initData after this.
        finish();
    }

    private void initData() {
        this.utilities = new ActivitiesUtilities(this);
    }

    private void displayNurseRequest(NurseRequest request) {
        // A null request leaves every view as it is.
        if (request != null) {
            this.patientNameTV.setText(request.getName());
            this.patientPhoneTV.setText(request.getPhone());
            this.patientAgeTV.setText(String.valueOf(request.getAge()));
            // The creation timestamp fills both the request date and time, while the visit date
            // and visit time come from two separate fields.
            this.dateTV.setText(this.dateUtil.getDateByDay(request.getCreatedDate()));
            this.appointmentTV.setText(this.dateUtil.getTime(request.getCreatedDate()));
            this.visitDateText.setText(this.dateUtil.getDateByDay(request.getDate()));
            this.visitTimeText.setText(this.dateUtil.getTime(request.getTime()));
            this.totalTV.setText(request.getTotal().toString());
            this.taxTV.setText(request.getTax().toString());
            // getUserGendre returns a string resource id, so this uses the setText overload that
            // takes a resource.
            this.userGender.setText(getUserGendre(request.getNurseGender()));
            this.requestDetails.setText(request.getNote());
            this.statusTextView.setText(getStatus(request.getStatus()));
            // A nurse user being present switches between the assigned layout (card shown, support
            // snackbar dismissed) and the unassigned one (card hidden, snackbar shown again). A
            // refresh can therefore move the screen either way.
            if (request.getNurseUser() != null) {
                this.nurseCardView.setVisibility(View.VISIBLE);
                this.snackbar.dismiss();
                this.nurseText.setText(request.getNurseUser().getName());
                this.nursePhoneText.setText(request.getNurseUser().getPhone().toString());
            } else {
                this.nurseCardView.setVisibility(View.GONE);
                this.snackbar.show();
            }
            this.addressText.setText(request.getLocation().getAdress());
            this.addressDetailsText.setText(request.getLocation().getAddressDetail());
        }
    }

    /**
     * The match is exact and case sensitive. For example "male" maps to the male string, while
     * "Male" or any other value falls through to the undetermined string.
     */
    private int getUserGendre(String gender) {
        if (gender.equals("male")) {
            return R.string.male;
        }
        if (gender.equals("female")) {
            return R.string.female;
        }
        return R.string.not_detemin;
    }

    /**
     * Each comparison ignores case and is made against the name of a NurseRequest.status constant,
     * so "ACCEPTED" matches accepted. A null value or a value that matches none of them gives
     * null.
     */
    private String getStatus(String statusValue) {
        String status = null;
        if (statusValue != null) {
            if (statusValue.equalsIgnoreCase(NurseRequest.status.requesting.toString())) {
                status = getResources().getString(R.string.status_requesting);
            } else if (statusValue.equalsIgnoreCase(NurseRequest.status.accepted.toString())) {
                status = getResources().getString(R.string.status_accepted);
            } else if (statusValue.equalsIgnoreCase(NurseRequest.status.rejected.toString())) {
                status = getResources().getString(R.string.status_rejected);
            } else if (statusValue.equalsIgnoreCase(NurseRequest.status.timeout.toString())) {
                status = getResources().getString(R.string.status_timeout);
            }
        }
        return status;
    }

    /**
     * The progress dialog is shown, then the accept or reject flag is posted for the current
     * request id with the stored token sent as a Bearer header. Whatever the server answers, the
     * dialog is dismissed.
     */
    private void saveResponse(boolean accept) {
        this.utilities.showDialog();
        AccessToken accessToken = new AccessTokenService().getAccessToken();
        if (accessToken != null) {
            RetrofitService.Fetcher.getInstance().saveNurseRequestResponse(this.nurseRequest.getId(), accept, "Bearer " + accessToken.getToken()).enqueue(new Callback<ResponseModel>() {
                public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                    if (response.body() != null) {
                        ResponseModel responseModel = response.body();
                        if (responseModel.getBody() != null) {
                            // Gson turns the untyped body into a LinkedTreeMap, so the new status
                            // is read out by its "status" key. Only the status is updated before
                            // the screen is drawn again.
                            UserNurseRequestViewActivity.this.nurseRequest.setStatus(((LinkedTreeMap) responseModel.getBody()).get("status").toString());
                            UserNurseRequestViewActivity.this.displayNurseRequest(UserNurseRequestViewActivity.this.nurseRequest);
                        } else {
                            // A response whose body is null shows the server's message instead.
                            Toast.makeText(UserNurseRequestViewActivity.this.getBaseContext(), responseModel.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    UserNurseRequestViewActivity.this.utilities.dismissDialog();
                }

                public void onFailure(Call<ResponseModel> call, Throwable t) {
                    UserNurseRequestViewActivity.this.utilities.dismissDialog();
                    Toast.makeText(UserNurseRequestViewActivity.this.getBaseContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    protected void attachBaseContext(Context base) {
        // The base context is swapped for the one that LocaleHelper.onAttach returns before the
        // activity uses it.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The held request is drawn again on every resume. On the first start this repeats the
        // display already done in onCreate.
        displayNurseRequest(this.nurseRequest);
    }
}
