/*
 * Detail screen for one medicine request, handed over through the static
 * ActivitiesUtilities.medicineRequest field, which initIntentData reads and clears. onCreate binds
 * the views, takes the request, draws it and then attaches the listeners. Accept and reject send
 * the decision to the server and redraw the screen with the status the server returns. The
 * response area is hidden whenever the status is not "requesting", so a request that has been
 * answered offers no buttons here. Other actions open the request image at full size, show the
 * location in Google Maps and call the phone number given on the request.
 */
package com.obrelia.ekshefly.view.activity.pharamcy.requests;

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
import com.obrelia.ekshefly.entities.MedicineRequest;
import com.obrelia.ekshefly.entities.NurseRequest;
import com.obrelia.ekshefly.entities.ResponseModel;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.obrelia.ekshefly.retrofit.service.RetrofitService;
import com.obrelia.ekshefly.retrofit.serviceImpl.AccessTokenService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.obrelia.ekshefly.utilities.StatusUtil;
import com.obrelia.ekshefly.view.activity.ImageViewActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PharamcyRequestViewActivity extends AppCompatActivity {
    TextView username;
    TextView userPhone;
    CircleImageView userImage;
    ImageButton mapButton;

    ConstraintLayout responseLayout;
    /**
     * Null until initIntentData runs; after a server reply its status is replaced and the same
     * object is drawn again.
     */
    private MedicineRequest medicineRequest = null;
    TextView phoneText;
    TextView dateText;
    TextView timeText;
    TextView totalText;
    TextView priceText;
    TextView taxText;
    TextView statusText;
    ImageView backImageView;
    CircleImageView medicneRequestImage;
    /**
     * "hh:mm a" is a 12-hour clock with an AM/PM marker, so 14:05 is shown as 02:05 PM; the date
     * pattern gives day/month/year.
     */
    SimpleDateFormat timeFormate = new SimpleDateFormat("hh:mm a");
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    TextView addressText;
    TextView addressDetailsText;
    Button acceptButton;
    Button rejectButton;
    ImageView callImg;
    ActivitiesUtilities activitiesUtilities;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() inside initIntentData does not leave onCreate, so the later steps still run;
        // displayMedicineRequest checks for null itself.
        initComponent();
        initIntentData();
        initData();
        initActions();
    }

    private void initComponent() {
        setContentView(R.layout.medicine_request_view_activity);
        username = (TextView) findViewById(R.id.medicine_request_username);
        userPhone = (TextView) findViewById(R.id.medicine_request_user_phone);
        userImage = (CircleImageView) findViewById(R.id.medicine_request_user_image);
        medicneRequestImage = (CircleImageView) findViewById(R.id.medicine_req_img);

        phoneText = (TextView) findViewById(R.id.user_medicine_request_view_phone);
        dateText = (TextView) findViewById(R.id.user_medicine_request_view_date);
        timeText = (TextView) findViewById(R.id.user_medicine_request_view_time);
        totalText = (TextView) findViewById(R.id.user_medicine_request_view_total);
        priceText = (TextView) findViewById(R.id.user_medicine_request_view_price);
        taxText = (TextView) findViewById(R.id.user_medicine_request_view_tax);
        statusText = (TextView) findViewById(R.id.user_medicine_request_view_status);
        backImageView = (ImageView) findViewById(R.id.medicine_back_image);
        addressText = (TextView) findViewById(R.id.user_medicine_request_view_address);
        addressDetailsText = (TextView) findViewById(R.id.user_medicine_request_view_address_details);
        mapButton = (ImageButton) findViewById(R.id.pharamcy_imageButton);
        acceptButton = (Button) findViewById(R.id.doctor_request_view_accepted);
        rejectButton = (Button) findViewById(R.id.doctor_request_view_reject);
        // This is the area that displayMedicineRequest hides once the request is no longer
        // awaiting an answer.
        responseLayout = findViewById(R.id.response_layout);
        callImg = findViewById(R.id.pharmacy_request_nurse_phone_img);


    }

    private void initActions() {
        medicneRequestImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImage();
            }
        });
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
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
        mapButton.setOnClickListener(view -> openGoogleMap());
        callImg.setOnClickListener(view -> {
            // A call is started only for a non-empty phone, through
            // ActivitiesUtilities.callSupport with that number.
            String phone = medicineRequest.getPhone();

            if(!phone.isEmpty()) ActivitiesUtilities.callSupport(phone,this);

        });
    }

    public void openGoogleMap() {
        // Without a location nothing happens. The q part places a pin labelled with the
        // requester's name; for example latitude 30.1, longitude 31.2 and name A give
        // "geo:0,0?q=30.1,31.2(A)".
        if (medicineRequest.getLocation()!=null){
            String geoUri = "geo:0,0?q=" +medicineRequest.getLocation().getLatitude()
                    +","+medicineRequest.getLocation().getLangtude()
                    +"("+medicineRequest.getUser().getName()+")";
            Uri gmmIntentUri = Uri.parse(geoUri);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // setPackage limits the view intent to the Google Maps app instead of letting the user
            // choose a maps app.
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        }

    }
    /**
     * With a stored token, shows a progress dialog and sends the accept or reject decision with a
     * bearer token. On a reply with a body, the local status is replaced by the server's status
     * and the screen is redrawn.
     */
    private void saveResponse(boolean isAccepted){
        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        // Without a stored token nothing is sent and no dialog appears.
        if (accessToken!=null){
            // activitiesUtilities is created in initData, which onCreate runs before initActions
            // attaches this handler, so the field is set by the time a button is pressed.
            activitiesUtilities.showDialog();
            RetrofitService.Fetcher.getInstance()
                    .saveMedicineRequestResponse(medicineRequest.getId(),isAccepted,"Bearer "+accessToken.getToken())
                    .enqueue(new Callback<ResponseModel>() {
                        @Override
                        public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                            if (response.body()!=null){
                                ResponseModel responseModel = response.body();
                                if ( responseModel.getBody()!=null){
                                    // Gson reads the untyped body as a LinkedTreeMap, so the new
                                    // status is read by its "status" key and turned into text with
                                    // toString.
                                    String status = ((LinkedTreeMap) responseModel.getBody()).get("status").toString();
                                    medicineRequest.setStatus(status);
                                    // Drawing again re-checks the status, and a status other than
                                    // "requesting" hides the response area.
                                    displayMedicineRequest(medicineRequest);
                                }else{
                                    // A reply whose inner body is null is shown only as the
                                    // server's message; the local request is left unchanged.
                                    Toast.makeText(getBaseContext(), responseModel.getMessage(), Toast.LENGTH_SHORT).show();
                                }

                            }
                            // The dialog is closed for every reply, including one with a null
                            // body, which Retrofit gives for an unsuccessful HTTP status; in that
                            // case no toast is shown.
                            activitiesUtilities.dismissDialog();
                        }

                        @Override
                        public void onFailure(Call<ResponseModel> call, Throwable t) {
                            // onFailure covers calls that got no usable reply, such as network or
                            // conversion errors, and asks the user to try again.
                            activitiesUtilities.dismissDialog();
                            Toast.makeText(getBaseContext(), R.string.try_again, Toast.LENGTH_SHORT).show();

                        }
                    });
        }
    }
    public void openImage(){
        // The viewer opens only when the request has an image path. The URL has no "?thumb=true"
        // suffix, unlike the thumbnail shown on this screen.
        if (medicineRequest!=null && medicineRequest.getImageUrl()!=null){
            String Url = new ApiService().getMediaUrl() + medicineRequest.getImageUrl();
            Intent intent = new Intent(this, ImageViewActivity.class);
            intent.putExtra("imageUrl", Url);
        startActivity(intent);
    }

    }
    private void initIntentData() {
        medicineRequest = ActivitiesUtilities.medicineRequest;
        // The static field is cleared as soon as it is read, so a later screen cannot pick up this
        // request. A recreated instance therefore finds null and closes.
        ActivitiesUtilities.medicineRequest = null;
        if (medicineRequest == null) {
            finish();
        }
    }


    private void initData() {
        // The helper is created here, before initActions, so the accept and reject handlers can
        // show and close its dialog.
        activitiesUtilities = new ActivitiesUtilities(this);
        displayMedicineRequest(medicineRequest);
    }

    private void displayMedicineRequest(MedicineRequest medicineRequest) {
        if (medicineRequest!=null){
            // The parameter hides the field of the same name; saveResponse passes the field itself
            // after updating its status.
            username.setText(medicineRequest.getUser().getName());
            userPhone.setText(medicineRequest.getUser().getPhone());
            Picasso.get()
                    .load(new ApiService().getMediaUrl()+medicineRequest.getUser().getImageUrl()+"?thumb=true")
                    .error(R.drawable.sign_person)
                    .into(userImage);
            phoneText.setText(medicineRequest.getPhone());
            // Date and time both come from the same getDate value, formatted with the two
            // patterns.
            dateText.setText(dateFormat.format(medicineRequest.getDate()));
            timeText.setText(timeFormate.format(medicineRequest.getDate()));
            statusText.setText(StatusUtil.getStatus(getResources(), medicineRequest.getStatus()));
            // Total, price and tax can be null before the request is priced and are then shown as "-".
            if (medicineRequest.getTotal() != null) {
                totalText.setText(medicineRequest.getTotal().toString());
            } else {
                totalText.setText("-");
            }
            if (medicineRequest.getPrice() != null) {
                priceText.setText(medicineRequest.getPrice().toString());
            } else {
                priceText.setText("-");
            }
            if (medicineRequest.getTax() != null) {
                taxText.setText(medicineRequest.getTax().toString());
            } else {
                taxText.setText("-");
            }
            if (medicineRequest.getLocation() != null) {
                addressText.setText(medicineRequest.getLocation().getAdress());
                addressDetailsText.setText(medicineRequest.getLocation().getAddressDetail());
            }
            // Unlike the user avatar, the request image has no error drawable, so a failed load
            // leaves the view as it was.
            Picasso.get().load(new ApiService().getMediaUrl()+medicineRequest.getImageUrl()+"?thumb=true")
                    .into(medicneRequestImage);

            // The status is compared with the name of NurseRequest.status.requesting. This code
            // never makes the area visible again once it is hidden.
            if (!medicineRequest.getStatus().equals(NurseRequest.status.requesting.toString())) {
                responseLayout.setVisibility(View.GONE);
            }

        }
    }
    @Override
    protected void attachBaseContext(Context base) {
        // The locale wrapper makes this screen's strings and status texts use the app's chosen
        // language.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
