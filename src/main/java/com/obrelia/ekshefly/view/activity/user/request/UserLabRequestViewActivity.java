/*
 * Shows one lab request passed in from the previous screen: the lab's name and image, the
 * patient's details, the request date and time, the amounts, the note and the status. onCreate
 * binds the views and listeners first. It then takes the request from the static
 * ActivitiesUtilities.labRequest slot and fills the views through displayRequest, or finishes if
 * the slot is empty. Pull-to-refresh fetches the same request by id through LabRequestService and
 * redraws it. The floating button shows or hides a support snackbar whose action calls support.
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
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.LabRequest;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.obrelia.ekshefly.retrofit.serviceImpl.LabRequestService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.DateUtil;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.obrelia.ekshefly.utilities.StatusUtil;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserLabRequestViewActivity extends AppCompatActivity {

    SwipeRefreshLayout swipeRefreshLayout;
    CircleImageView userImageView;
    /**
     * The request on screen. It is set once from the static slot in initIntentData and replaced by
     * every non-null refresh response, and getRequest reads its id.
     */
    LabRequest currentLabRequest = null;
    DateUtil dateUtil;
    TextView usernameText, userPhoneText, appointmentTV,patientNameTV ,patientPhoneTV,patientAgeTV, reservTypeTV,
            dateTV, reservationDateTV, reservationTimeTV, requestDateTV, requestTimeTV;
    TextView statusTextView, noteTV,priceTextView, taxTV,discountTV,totalTV;
    FloatingActionButton supportBtn ;
    ConstraintLayout constraintLayout;


    Snackbar snackbar;



    private LabRequestService labRequestService = new LabRequestService() ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before initIntentData, because that method can call displayRequest at once and
        // needs this to format the request date and time.
        dateUtil = new DateUtil(this);
        // The order matters: initComponent inflates the layout and binds every view that
        // initActions and displayRequest touch. initIntentData may call finish(), but onCreate
        // still goes on to initData.
        initComponent();
        initActions();
        initIntentData();
        initData();
    }

    @SuppressLint("ResourceAsColor")
    private void initComponent(){
        setContentView(R.layout.user_lab_request_view_actvity);
        swipeRefreshLayout = findViewById(R.id.refereshLayout);
        userImageView = findViewById(R.id.medicine_req_img);
        usernameText = findViewById(R.id.user_reservation_view_username);
        userPhoneText = findViewById(R.id.user_reservation_view_phone);
        patientNameTV = findViewById(R.id.user_reservation_view_patient_name);
        patientPhoneTV = findViewById(R.id.user_medicine_request_view_phone);
        patientAgeTV = findViewById(R.id.user_reservation_view_patient_age);
        supportBtn = findViewById(R.id.floatingActionButton);

        requestDateTV = findViewById(R.id.user_medicine_request_view_date);
        requestTimeTV = findViewById(R.id.user_medicine_request_view_time);
        reservationDateTV = findViewById(R.id.user_doctor_reservation_view_date);
        reservationTimeTV = findViewById(R.id.user_doctor_reservation_view_time);
        dateTV = findViewById(R.id.user_medicine_request_view_date);
        taxTV = findViewById(R.id.user_medicine_request_view_tax);
        priceTextView = findViewById(R.id.user_medicine_request_view_price);
        totalTV = findViewById(R.id.user_medicine_request_view_total);
        discountTV = findViewById(R.id.user_medicine_request_view_discount);
        statusTextView = findViewById(R.id.user_medicine_request_view_status);
        noteTV = findViewById(R.id.user_medicine_request_view_note);






        constraintLayout = findViewById(R.id.h_layout);



        // LENGTH_INDEFINITE keeps the snackbar up until it is dismissed. It is built and hidden
        // here, so it appears only after the support button is pressed.
        snackbar = Snackbar
                .make(constraintLayout,"عند وجود اى استفسارات يرجى الاتصال بخدمة العملاء 01000000000", Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.call_now), (View view) -> ActivitiesUtilities.callSupport(UserLabRequestViewActivity.this));

        snackbar.setActionTextColor(Color.RED);

        snackbar.dismiss();


    }

    private void initActions(){
        // setRefreshing(false) runs right after the call is enqueued, so the spinner stops before
        // the response arrives. The screen updates later, in onResponse.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            getRequest();
            swipeRefreshLayout.setRefreshing(false);
        });

        // Each press flips the snackbar: it is dismissed if showing, otherwise shown.
        supportBtn.setOnClickListener(view -> {
            if (snackbar.isShown()) snackbar.dismiss();
            else
                snackbar.show();
        });

    }

    private void initIntentData(){
        // The launching screen leaves the request in this static field. It is read once and then
        // cleared, so a later launch with nothing set finishes instead of showing this request
        // again.
        if(ActivitiesUtilities.labRequest != null){
            currentLabRequest = ActivitiesUtilities.labRequest;
            if (currentLabRequest !=null) {
                displayRequest();
                ActivitiesUtilities.labRequest = null;
            }else finish();
        }else finish();

    }

    private void initData(){

    }

    /**
     * Needs currentLabRequest to be non-null, since its id selects the request to reload. If the
     * service returns no Call, nothing is sent.
     */
    public void getRequest(){
        Call<LabRequest> call = labRequestService.get(currentLabRequest.getId());
        if(call != null) {
            call.enqueue(new Callback<LabRequest>() {
                @Override
                public void onResponse(Call<LabRequest> call, Response<LabRequest> response) {
                    // Retrofit delivers this callback on the Android main thread, so views can be
                    // updated here. A null body leaves the current request and views as they are.
                    if (response.body() != null ) {
                        currentLabRequest = response.body();
                        displayRequest();

                    }
                }

                @Override
                public void onFailure(Call<LabRequest> call, Throwable t) {
                    // On a network failure only a toast appears, and the last displayed values
                    // stay on screen.
                    Toast.makeText(getBaseContext(),R.string.try_again,Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void displayRequest(){
        if(currentLabRequest != null){
            usernameText.setText(currentLabRequest.getLab().getName());
            patientNameTV.setText(currentLabRequest.getName());
            patientPhoneTV.setText(currentLabRequest.getPhone());
            patientAgeTV.setText(String.valueOf(currentLabRequest.getAge()));
            // Both views take the same getDate() value, split by DateUtil into a day part and a
            // time part.
            requestDateTV.setText(dateUtil.getDateByDay(currentLabRequest.getDate()));
            requestTimeTV.setText(dateUtil.getTime(currentLabRequest.getDate()));


            // Each amount is written only when present. For example, if a refresh returns a null
            // tax, taxTV keeps its previous text.
            if(currentLabRequest.getTotal()!= null)
                totalTV.setText(currentLabRequest.getTotal().toString());
            if(currentLabRequest.getPrice()!= null)
                priceTextView.setText( currentLabRequest.getPrice().toString());
            if(currentLabRequest.getTax()!= null)
                taxTV.setText(  currentLabRequest.getTax().toString());
            if(currentLabRequest.getDiscount()!= null)
                discountTV.setText( currentLabRequest.getDiscount().toString());
            noteTV.setText(currentLabRequest.getNote());



            // StatusUtil turns the raw status into display text using this activity's resources,
            // so the label follows the locale set in attachBaseContext.
            String status = StatusUtil.getStatus(getResources(),currentLabRequest.getStatus());
            statusTextView.setText(status);

            if(currentLabRequest.getLab().getImageUrl() != null ){
                // The URL is the media base plus the lab's image path plus "?thumb=true". A path
                // of "a.png" becomes base + "a.png?thumb=true".
                Picasso.get().load(new ApiService().getMediaUrl() + currentLabRequest.getLab().getImageUrl() + "?thumb=true").into(userImageView);
            }


        }
    }


    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context through LocaleHelper before the activity's resources are built,
        // so getString and getResources here resolve in the locale LocaleHelper chooses.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
