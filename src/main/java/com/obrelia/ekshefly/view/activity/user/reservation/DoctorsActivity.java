/*
 * Lists the doctors of one department, filtered by a governorate picked in a spinner and by a name
 * typed in a search field, and shows an empty-state image when nothing matches. onCreate binds the
 * views, reads the department id and the signed-in user's governorate, attaches the spinner
 * listener, and then requests the governorate list. Filling the spinner leads to a selection, and
 * that selection runs the first doctor search. The text watcher and the spinner both update the
 * shared fields searchName and selectedSearchGovernment, which getDoctors reads together with
 * currentDepartmentId on every request.
 */
package com.obrelia.ekshefly.view.activity.user.reservation;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.Doctor;
import com.obrelia.ekshefly.entities.User;
import com.obrelia.ekshefly.retrofit.serviceImpl.DoctorService;
import com.obrelia.ekshefly.service.UserSessionService;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.obrelia.ekshefly.view.adapter.DoctorAdapter;
import com.obrelia.ekshefly.view.adapter.GovernmentAdapter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DoctorsActivity extends AppCompatActivity {
    List<Doctor> currentDoctors;
    RecyclerView doctorRecyclerView;
    List<String> searchGovernments;
    TextView searchTextView;
    Spinner searchGovernmentsSpinner;
    User currentUser;
    DoctorService doctorService = new DoctorService();
    ImageView emptyImg;
    private Integer currentDepartmentId;
    private String selectedSearchGovernment = null;
    private String searchName = null;
    private ProgressBar progressBar;
    int check = 0;
    private Timer timer;
    /**
     * Debounces typing: each change cancels the pending search timer and schedules a new one, so a
     * search runs only after the text stays unchanged for 600 ms. For example, typing "ab" quickly
     * schedules a task after "a", cancels it on "b", and runs a single search for "ab" 600 ms
     * after the last key.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (timer != null) {
                timer.cancel();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A fresh Timer is needed each time because a cancelled Timer cannot schedule further
            // tasks.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The task runs on the timer's background thread, so view changes and the
                    // request start are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            showProgressbar(true);
                            searchName = searchTextView.getText().toString();
                            getDoctors();

                        }
                    });
                    // The background thread waits one second and then hides the progress bar,
                    // whether or not the response has arrived; displayDoctors also hides it when
                    // results come in.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showProgressbar(false);
                        }
                    });

                }
            }, 600);
        }
    };

    /**
     * The list is made invisible rather than gone, so it keeps its space in the layout while the
     * progress bar shows.
     */
    private void showProgressbar(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
            doctorRecyclerView.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            doctorRecyclerView.setVisibility(View.VISIBLE);

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctor_activity_layout);
        initComponent();
        initIntentData();
        initActions();
        initData();
    }

    public void initComponent() {
        doctorRecyclerView = findViewById(R.id.doctor_activity_doctor_recycler);
        searchTextView = findViewById(R.id.doctor_search_Text);
        emptyImg= findViewById(R.id.ic_empty_img);
        searchGovernmentsSpinner = findViewById(R.id.doctor_governmentSpiner);
        searchTextView.addTextChangedListener(searchTextWatcher);
        progressBar= (ProgressBar)findViewById(R.id.doctors_progressBar);
    }

    /**
     * A missing department extra yields 0. UserSessionService.user must already be set, because
     * its location is read without a null check on the user. The user's governorate, when present,
     * becomes the preferred spinner choice.
     */
    private void initIntentData() {
        currentDepartmentId = getIntent().getIntExtra("currentDepartmentId", 0);
        currentUser = UserSessionService.user;
        if (currentUser.getLocation() != null) {
            if (currentUser.getLocation().getGovernate() != null) {
                selectedSearchGovernment = currentUser.getLocation().getGovernate();
            }
        }
    }

    public void initData() {
        getGovernmentDoctor();
    }

    /**
     * Selects the user's governorate when the list contains it. Otherwise, including when no
     * governorate was known and indexOf returns -1, the stored choice is cleared and the first
     * entry is selected. An empty list shows the empty-state image and selects nothing, so no
     * doctor search starts from here.
     */
    private void fillGovernmentsSpinner() {
        GovernmentAdapter governmentAdapter = new GovernmentAdapter(getApplicationContext(), searchGovernments);
        searchGovernmentsSpinner.setAdapter(governmentAdapter);
        if (!searchGovernments.isEmpty()) {
            int index = searchGovernments.indexOf(selectedSearchGovernment);

            if (index >= 0) {
                searchGovernmentsSpinner.setSelection(index);
            } else {
                selectedSearchGovernment = null;
                searchGovernmentsSpinner.setSelection(0);
            }
        } else {
            emptyImg.setVisibility(View.VISIBLE);
        }
    }

    private void initActions() {
        searchGovernmentsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Every selection, including the one made when the spinner is filled, overwrites
                // the stored governorate and reruns the search with the current name text.
                selectedSearchGovernment = searchGovernments.get(position);
                getDoctors();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    /**
     * searchName stays null until the user types, and the governorate may be null, so either can
     * be passed as null. On Android, Retrofit delivers the callback on the main thread, so
     * onResponse can touch views directly. A null body or a failure only logs, and the previous
     * list stays on screen.
     */
    private void getDoctors() {
        Call<List<Doctor>> call = doctorService.getSearchList(searchName, selectedSearchGovernment, currentDepartmentId);
        call.enqueue(new Callback<List<Doctor>>() {
            @Override
            public void onResponse(@NonNull Call<List<Doctor>> call, Response<List<Doctor>> response) {
                if (response.body() != null) {
                    List<Doctor> doctors = response.body();
                    if (doctors != null) {
                        currentDoctors = doctors;
                        displayDoctors(currentDoctors);
                    }
                } else {
                    Log.e(" Tables", "NO TAbles " + response.toString());
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Doctor>> call, Throwable t) {
                Log.e("Tables Get Error ", t.toString());
            }
        });
    }

    private void getGovernmentDoctor() {
        Call<List<String>> call = doctorService.getGovernmentDoctors();
        if (call != null) {
            call.enqueue(new Callback<List<String>>() {
                @Override
                public void onResponse(@NonNull Call<List<String>> call, Response<List<String>> response) {
                    if (response.body() != null) {
                        List<String> governments = response.body();
                        if (governments != null) {
                            searchGovernments = governments;
                            fillGovernmentsSpinner();
                        }
                    } else {
                        Log.e(" Tables", "NO TAbles " + response.toString());
                    }
                }

                @Override
                public void onFailure(@NonNull Call<List<String>> call, Throwable t) {
                    Log.e("Tables Get Error ", t.toString());
                }
            });
        }
    }


    /**
     * Each result set gets a new adapter and layout manager instead of updating the old ones. Zero
     * doctors shows the empty-state image.
     */
    private void displayDoctors(List<Doctor> doctors) {
        showProgressbar(false);
        if (doctors.size() > 0) {
            emptyImg.setVisibility(View.GONE);
        } else {
            emptyImg.setVisibility(View.VISIBLE);
        }
        DoctorAdapter doctorAdapter = new DoctorAdapter(doctors, this);
        RecyclerView.LayoutManager TbleLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        doctorRecyclerView.setLayoutManager(TbleLayoutManager);
        doctorRecyclerView.setAdapter(doctorAdapter);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

}
