/*
 * Lists labs, or x-ray centers when the "xRayCenter" extra is true, filtered by governorate and by
 * a typed name. onCreate binds views, reads the intent and session user, registers the spinner
 * listener, then fetches the governorate list; filling the spinner selects an entry, and that
 * selection starts the first lab search. Typing restarts a 600 ms Timer so that only the last
 * change in a burst triggers a search, which is posted back to the UI thread. searchCall holds the
 * newest search so that a new one can cancel it.
 */
package com.obrelia.ekshefly.view.activity.user.lab;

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
import com.obrelia.ekshefly.entities.Lab;
import com.obrelia.ekshefly.entities.User;
import com.obrelia.ekshefly.retrofit.serviceImpl.LabService;
import com.obrelia.ekshefly.service.UserSessionService;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.obrelia.ekshefly.view.adapter.GovernmentAdapter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LabsActivity extends AppCompatActivity {
    User currentUser;

    RecyclerView labRecyclerView;
    TextView searchTextView;
    Spinner searchGovernmentsSpinner;
    List<Lab> labs;
    List<String> searchGovernments;

    ImageView emptyImg;
    LabService labService = new LabService();


    private ProgressBar progressBar;


    private String selectedSearchGovernment = null;
    private String searchName = null;
    int check = 0;
    private Timer timer;
    private Call<List<Lab>> searchCall;

    boolean xRayCenter;
    ImageView titleImage;
    TextView titleText;

    /**
     * Every keystroke cancels the pending timer and afterTextChanged schedules a new one, so
     * typing "ab" quickly runs a single search 600 ms after the "b".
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
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer runs on its own thread, so view changes and the request are posted
                    // to the UI thread.
                    runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    showProgressbar(true);
                                    searchName = searchTextView.getText().toString();
                                    getLabs();
                                }
                            }
                    );
                    // This sleep blocks only the timer thread; it keeps the progress bar up for
                    // about a second, even though displayLabs may already have hidden it when
                    // results arrived.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    showProgressbar(false);
                                }
                            }
                    );
                }
            }, 600);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.labs_activity_layout);
        // Views are bound first because initIntentData sets the title; the listener is attached
        // before initData fills the spinner, so the resulting selection reaches it.
        initComponent();
        initIntentData();
        initActions();
        initData();

    }

    public void initComponent() {
        labRecyclerView = findViewById(R.id.doctor_activity_doctor_recycler);
        searchTextView = findViewById(R.id.doctor_search_Text);
        emptyImg = findViewById(R.id.ic_empty_img);
        searchGovernmentsSpinner = findViewById(R.id.doctor_governmentSpiner);

        searchTextView.addTextChangedListener(searchTextWatcher);
        progressBar = findViewById(R.id.labs_progressBar);

        titleImage = findViewById(R.id.imageView45);
        titleText = findViewById(R.id.textView18);

    }

    /**
     * The x-ray flag both changes the title and is passed to every search. The user's governorate,
     * if known, becomes the first selection.
     */
    private void initIntentData() {
        xRayCenter = getIntent().getBooleanExtra("xRayCenter", false);
        currentUser = UserSessionService.user;
        if (currentUser.getLocation() != null && currentUser.getLocation().getGovernate() != null) {
            selectedSearchGovernment = currentUser.getLocation().getGovernate();
        }

        if (xRayCenter) {
            titleText.setText(R.string.x_ray_centers);
            titleImage.setImageResource(R.drawable.ic_x_rays);
        }
    }

    public void initData() {
        getGovernmentLabs();
    }

    /**
     * Preselects the user's governorate; if it is not in the list, the first entry is selected
     * instead. onItemSelected then stores whichever entry ends up selected. An empty list shows
     * the empty image and no search starts.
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
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each change of governorate runs a new search with the current name text.
                selectedSearchGovernment = searchGovernments.get(position);
                getLabs();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    private void getLabs() {
        // searchName stays null until text is typed, so the first search filters only by
        // governorate and the x-ray flag. A search still in flight is cancelled, so its answer
        // cannot overwrite this one.
        if (searchCall != null) {
            searchCall.cancel();
        }
        Call<List<Lab>> call = labService.getSearchList(searchName, selectedSearchGovernment, xRayCenter);
        searchCall = call;
        call.enqueue(new Callback<List<Lab>>() {
            @Override
            public void onResponse(@NonNull Call<List<Lab>> call, Response<List<Lab>> response) {
                // A response without a body keeps the previous list, which is shown again. A
                // failure shows the empty state.
                if (response.body() != null) {
                    labs = response.body();
                    displayLabs();
                }
                displayLabs();
            }

            @Override
            public void onFailure(@NonNull Call<List<Lab>> call, Throwable t) {
                Log.e("Tables Get Error ", t.toString());
                // Retrofit reports a cancelled call through onFailure, so this check keeps a
                // superseded search from wiping the list of the newer one.
                if (!call.isCanceled()) {
                    labs = null;
                    displayLabs();
                }
            }
        });
    }

    /**
     * If this request fails or returns no body, the spinner is never filled and no lab search
     * starts.
     */
    private void getGovernmentLabs() {
        Call<List<String>> call = labService.getGovernmentLabs();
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
     * A new adapter and layout manager are set on every call, replacing the previous list; a null
     * or empty list shows the empty image instead.
     */
    private void displayLabs() {
        showProgressbar(false);
        if (labs != null && labs.size() > 0) {
            emptyImg.setVisibility(View.GONE);
            labRecyclerView.setVisibility(View.VISIBLE);
            com.obrelia.ekshefly.view.adapter.LabAdapter labAdapter = new com.obrelia.ekshefly.view.adapter.LabAdapter(labs, this);
            LinearLayoutManager TbleLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            labRecyclerView.setLayoutManager(TbleLayoutManager);
            labRecyclerView.setAdapter(labAdapter);
        } else {
            emptyImg.setVisibility(View.VISIBLE);
            labRecyclerView.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        // A pending search must not run once the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * INVISIBLE rather than GONE keeps both views' space in the layout, so the screen does not
     * jump while loading.
     */
    private void showProgressbar(boolean showing) {
        if (showing) {
            progressBar.setVisibility(View.VISIBLE);
            labRecyclerView.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            labRecyclerView.setVisibility(View.VISIBLE);
        }

    }
}
