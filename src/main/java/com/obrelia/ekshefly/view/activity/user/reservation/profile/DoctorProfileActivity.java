/*
 * Shows one doctor's profile: name, job title, photo, rating and the doctor's clinics. onCreate
 * sets up the views, then reads the doctor id from the intent and requests that doctor. The
 * response feeds fillData, which fills the views and hands the clinic list to a RecyclerView. A
 * loading dialog from ActivitiesUtilities appears when the request starts and is dismissed on
 * failure, on an empty body, or once fillData finishes.
 */
package com.obrelia.ekshefly.view.activity.user.reservation.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.Clinic;
import com.obrelia.ekshefly.entities.Doctor;
import com.obrelia.ekshefly.presenter.presenterImpl.profilePresenterImpl;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.obrelia.ekshefly.retrofit.serviceImpl.DoctorService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.obrelia.ekshefly.view.adapter.ClinicAdapter;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DoctorProfileActivity extends AppCompatActivity {
    TextView jobTitleTextView, doctorNameTextView;
    Doctor currentDoctor;
    RatingBar ratingBar;
    Bitmap currentDoctorImage;
    public RecyclerView clinicRecyclerView;
    ActivitiesUtilities activitiesUtilities;
    CircleImageView doctorImageView;
    public RecyclerView commentRecyclerView;

    DoctorService doctorService = new DoctorService();
    profilePresenterImpl profilePresenter;


    /**
     * initComponents must run first because it sets the content view that the later lookups and
     * fillData depend on. initIntentData creates activitiesUtilities before getDoctor uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

    /**
     * The settings item is consumed without any action; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initComponents() {
        setContentView(R.layout.content_profile);
        profilePresenter = new profilePresenterImpl(this);

        doctorNameTextView = findViewById(R.id.profile_doctor_name_text);
        doctorImageView = findViewById(R.id.profile_doctor_image);
        jobTitleTextView = findViewById(R.id.profile_job_title_text);

        clinicRecyclerView = findViewById(R.id.doctor_profile_clinic_recycler);
        ratingBar = findViewById(R.id.rate_profile_rating);

    }


    private void initActions() {


    }

    /**
     * An id of 0, the default when the extra is absent, skips the request, so no dialog is shown
     * and the views keep their layout contents.
     */
    private void initIntentData() {
        activitiesUtilities = new ActivitiesUtilities(this);
        int selectedDoctorId = getIntent().getIntExtra("selectedDoctorId", 0);
        if (selectedDoctorId != 0) {
            getDoctor(selectedDoctorId);
        }

    }

    /**
     * When the body is non-null, fillData dismisses the dialog. currentDoctor is set before that
     * call because fillData reads the clinics from it.
     */
    private void getDoctor(Integer id) {
        activitiesUtilities.showDialog();
        Call<Doctor> call = doctorService.get(id);
        call.enqueue(new Callback<Doctor>() {
            @Override
            public void onResponse(Call<Doctor> call, Response<Doctor> response) {
                if (response.body() != null) {
                    Doctor doctor = response.body();
                    if (doctor != null) {
                        currentDoctor = doctor;
                        fillData(currentDoctor);
                    }
                } else {
                    activitiesUtilities.dismissDialog();
                    Log.e(" Tables", "NO TAbles " + response.toString());
                }
            }

            @Override
            public void onFailure(Call<Doctor> call, Throwable t) {
                activitiesUtilities.dismissDialog();
                Log.e("Tables Get Error ", t.toString());
            }
        });

    }

    public void fillData(Doctor doctor) {
        if (doctor != null) {
            doctorNameTextView.setText(doctor.getName());
            // When the doctor has no job title, the department name is shown instead, so
            // getDepartment() must be non-null in that case.
            jobTitleTextView.setText(doctor.getJobTitle() !=null ? doctor.getJobTitle(): doctor.getDepartment().getName());
            // A bitmap held in currentDoctorImage is shown first, and the network image below
            // replaces it once it loads.
            if (currentDoctorImage != null) {
                doctorImageView.setImageBitmap(currentDoctorImage);
            }
            if (doctor.getImageUrl() != null) {
                ApiService apiService =new ApiService();
                // The thumbnail URL is the media base from ApiService, then the doctor's image
                // path, then "?thumb=true". If loading fails, Picasso shows the sign_person
                // drawable.
                Picasso.get().load(apiService.getMediaUrl() + doctor.getImageUrl()+"?thumb=true").error(R.drawable.sign_person)
                        .into(doctorImageView);
            }
            if(doctor.getRate() !=null){
                // The rating is set only when present; otherwise the bar keeps its layout default.
                ratingBar.setRating(doctor.getRate().floatValue());
            }
            // The dialog is dismissed only inside this non-null branch, after the clinic list has
            // been handed to the adapter.
            List<Clinic> clinics = currentDoctor.getClinics();
            displayClinics(clinics);
            activitiesUtilities.dismissDialog();
        }
    }


    /**
     * Builds a new adapter and a vertical layout manager on every call rather than reusing the
     * previous ones.
     */
    private void displayClinics(List<Clinic> clinics) {
        ClinicAdapter clinicAdapter = new ClinicAdapter(clinics, this);
        RecyclerView.LayoutManager TbleLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        clinicRecyclerView.setLayoutManager(TbleLayoutManager);
        clinicRecyclerView.setAdapter(clinicAdapter);


    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }


}
