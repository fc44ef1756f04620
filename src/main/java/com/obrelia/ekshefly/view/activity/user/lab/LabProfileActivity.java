/*
 * Shows one lab's profile, fetched from the server by the id the launching intent passes under
 * "selectedLabId". Creation first sets the layout and finds the views, then reads the id and, when
 * it is not 0, sends the request while a dialog is shown. A successful response fills in the name,
 * image, rating, address, tax and discount and wires the buttons; the dialog is dismissed at the
 * end of that fill, or on an empty or failed response. From here the user can toggle extra
 * details, open the lab's coordinates in a maps app, or go on to a reservation screen for the same
 * lab.
 */
package com.obrelia.ekshefly.view.activity.user.lab;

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
import com.obrelia.ekshefly.entities.Lab;
import com.obrelia.ekshefly.entities.Location;
import com.obrelia.ekshefly.presenter.presenterImpl.profilePresenterImpl;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.obrelia.ekshefly.retrofit.serviceImpl.LabService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LabProfileActivity extends AppCompatActivity {
    Lab currentLab;
    CircleImageView labImageView;
    TextView jobTitleTextView;
    TextView labNameTextView;
    RatingBar ratingBar;

    LabService labService = new LabService();
    Bitmap currentLabImage;
    public  TextView addressText;
    public  TextView addresText;
    public TextView priceText;
    public TextView taxText;
    public TextView discountText;
    public TextView addressDetailsText;
    public  TextView moreDetailsTV;
    public ConstraintLayout reservationCardView;
    public RecyclerView commentRecyclerView;
    public  RecyclerView clinicRecyclerView;
    public TextView workingDaysText;
    public ImageView reservationImage;
    public ConstraintLayout moreDetailsLayout;
    ImageButton mapButton;

    profilePresenterImpl profilePresenter;
    ActivitiesUtilities activitiesUtilities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initComponents must run first, because it sets the content view that every findViewById
        // here and in fillData relies on.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action, and any other item goes to the default
            // handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initComponents() {
        setContentView(R.layout.lab_profile);
        labNameTextView = findViewById(R.id.hospital_profile_doctor_name_text);
        labImageView = findViewById(R.id.hospital_profile_doctor_image);
        jobTitleTextView = (TextView) findViewById(R.id.hospital_profile_job_title_text);
        ratingBar = findViewById(R.id.hospital_rate_profile_rating);

        // Both address views get the same address text; only this one shows the fallback message
        // when the lab has no location.
        addressText = (TextView) findViewById(R.id.address_text);
        addresText = (TextView) findViewById(R.id.address_tv);
        addressDetailsText = (TextView) findViewById(R.id.adress_details_tv);
        moreDetailsTV = (TextView) findViewById(R.id.more_details);

        priceText = (TextView) findViewById(R.id.doctots_element_price_text);
        taxText = (TextView) findViewById(R.id.doctots_element_tax_text);


        discountText = (TextView) findViewById(R.id.doctots_element_discount_text);
        workingDaysText = (TextView) findViewById(R.id.working_days);
        reservationImage = (ImageView) findViewById(R.id.reservation_img);

        reservationCardView  = (ConstraintLayout)findViewById(R.id.reservation_card);
        moreDetailsLayout   = (ConstraintLayout) findViewById(R.id.more_layout);

        mapButton = findViewById(R.id.clinic_map_button);
    }

    private void initActions() {
    }

    private void initIntentData() {
        activitiesUtilities = new ActivitiesUtilities(this);

        Intent currentIntent = this.getIntent();

        // 0 is the default for a missing extra, so an intent without an id sends no request and
        // leaves the screen unfilled.
        int selectedLabId = currentIntent.getIntExtra("selectedLabId", 0);

        if (selectedLabId != 0) {
            getLab(selectedLabId);
        }
    }

    private void getLab(Integer id) {
        // The dialog stays up until one path below dismisses it: fillData on success, or the
        // null-body and failure branches here.
        activitiesUtilities.showDialog();

        Call<Lab> call = labService.get(id);
        call.enqueue(new Callback<Lab>() {
            @Override
            public void onResponse(Call<Lab> call, Response<Lab> response) {
                if (response.body()!=null)
                {
                    Lab lab = response.body();
                    if (lab != null) {
                        currentLab = lab;
                        fillData(currentLab);
                    }
                }
                else {
                    activitiesUtilities.dismissDialog();

                    Log.e(" Tables", "NO TAbles " + response.toString());
                }
            }

            @Override
            public void onFailure(Call<Lab> call, Throwable t) {
                activitiesUtilities.dismissDialog();

                Log.e("Tables Get Error ", t.toString());
            }
        });
    }

    public void fillData(Lab lab) {
        if (lab != null) {

            labNameTextView.setText(lab.getName());
            // A bitmap already held in currentLabImage is shown first; the network image below,
            // when the lab has a URL, then loads into the same view.
            if (currentLabImage != null) {
                labImageView.setImageBitmap(currentLabImage);
            }

            if (lab.getImageUrl() != null) {
                // The address is the media base from ApiService plus the lab's relative image
                // path, with the query thumb=true appended; if loading fails, the default person
                // drawable is shown.
                Picasso.get()
                        .load(new ApiService().getMediaUrl() + lab.getImageUrl() + "?thumb=true")
                        .error(R.drawable.sign_person)
                        .into(labImageView);
            }

            if (lab.getRate() != null) {
                ratingBar.setRating(lab.getRate().floatValue());
            }
            if (lab.getLocation() != null) {
                addressText.setText(lab.getLocation().getAdress());
                addresText.setText(lab.getLocation().getAdress());
                addressDetailsText.setText(lab.getLocation().getAddressDetail());
                moreDetailsTV.setVisibility(View.VISIBLE);
            }
            else
            {
                // Without a location, only the first address view gets this fixed Arabic message,
                // and the more-details toggle is hidden because there is nothing to expand.
                addressText.setText("لا يوجد عنوان حاليا");
                moreDetailsTV.setVisibility(View.GONE);

            }

            if (lab.getTax() != null) {
                taxText.setText(lab.getTax().toString());
            }

            if (lab.getDiscount() != null) {
                discountText.setText(lab.getDiscount().toString());
            }

            moreDetailsTV.setOnClickListener(view ->
            {
                // The layout's current visibility decides the state, so each tap flips both the
                // layout and the label between less-details and more.
                if (moreDetailsLayout.getVisibility() != View.VISIBLE) {
                    moreDetailsLayout.setVisibility(View.VISIBLE);
                    moreDetailsTV.setText(R.string.less_details);
                } else {
                    moreDetailsLayout.setVisibility(View.GONE);
                    moreDetailsTV.setText(R.string.more);
                }
            });

            // These listeners capture this lab, so they act on the lab passed to fillData even if
            // currentLab changes later.
            mapButton.setOnClickListener(view->openGoogleMap(lab));
            reservationCardView.setOnClickListener(v -> openLabReservation(lab));

            activitiesUtilities.dismissDialog();
        }
    }

    public void openLabReservation(Lab lab) {
        Intent intent = new Intent(this, LabRequestActivity.class);
        // The next screen gets the lab id under the same extra key that this screen reads.
        intent.putExtra("selectedLabId", lab.getId());
        startActivity(intent);
    }

    public void openGoogleMap(Lab lab)
    {
        if (lab.getLocation()!=null)
        {
            Location location = lab.getLocation();
            // Both coordinates are needed; if either is missing, or there is no location, the tap
            // does nothing.
            if ( location.getLangtude()!= null && location.getLatitude()!=null)
            {
                // Example: latitude 30.05, longitude 31.23 and the name Lab give
                // geo:0,0?q=30.05,31.23(Lab), a query for a pin with that label at those
                // coordinates.
                String geo = "geo:0,0?q=" + location.getLatitude() + "," + location.getLangtude() + "(" + lab.getName() + ")";

                Uri gmmIntentUri = Uri.parse(geo);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Setting the package limits the intent to that one maps app.
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            }
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is swapped for the one LocaleHelper.onAttach returns before the
        // activity uses it, so this screen's resources resolve through that context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
