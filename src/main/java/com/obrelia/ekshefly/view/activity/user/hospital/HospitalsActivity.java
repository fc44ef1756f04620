/*
 * Shows a searchable list of hospitals, filtered by a name the user types and a government picked
 * from a spinner. Startup first fetches the list of governments, fills the spinner and preselects
 * the signed-in user's own government when it is in that list; the spinner's selection listener
 * then runs the search. Typing restarts a 600 ms timer, and when it fires the current text becomes
 * the name filter and the search runs again with both filters. Each search cancels the one before
 * it, and every result replaces the whole list through a new adapter while the progress bar and an
 * empty-state image are toggled around it.
 */
package com.obrelia.ekshefly.view.activity.user.hospital;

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
import com.obrelia.ekshefly.entities.Hospital;
import com.obrelia.ekshefly.entities.User;
import com.obrelia.ekshefly.retrofit.serviceImpl.HospitalService;
import com.obrelia.ekshefly.service.UserSessionService;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.obrelia.ekshefly.view.adapter.GovernmentAdapter;
import com.obrelia.ekshefly.view.adapter.HospitalAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HospitalsActivity extends AppCompatActivity {

    RecyclerView hospitalRecyclerView;
    HospitalService hospitalService = new HospitalService();
    TextView searchTextView;
    ImageView emptyImg;
    Spinner searchGovernmentsSpinner;
    private ProgressBar progressBar;
    User currentUser;
    /**
     * Latest search result; it is replaced, not merged, on each successful response.
     */
    List<Hospital> currentHospitals;
    List<String> searchGovernments;
    private Timer timer;
    /**
     * Last search call sent, held so that getHospitals can cancel it before sending the next one.
     */
    private Call<List<Hospital>> searchCall;
    /**
     * Government filter: it starts as the user's own government, then follows the spinner, and
     * stays null when the user has none.
     */
    private String selectedSearchGovernment = null;
    private String searchName = null;
    int  check =0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.hospitals_activity_layout);
        // Order matters: views and listeners must exist before the government list arrives, and
        // the user's government must be read before the spinner is filled so that it can be
        // preselected.
        initComponent();
        initIntentData();
        initActions();
        initData();
    }

    public void initComponent() {
        hospitalRecyclerView = findViewById(R.id.doctor_activity_doctor_recycler);
        searchTextView = findViewById(R.id.doctor_search_Text);
        emptyImg = findViewById(R.id.ic_empty_img);
        searchGovernmentsSpinner= findViewById(R.id.doctor_governmentSpiner);
        searchTextView.addTextChangedListener(searchTextWatcher);
        progressBar  = findViewById(R.id.progressBar2);
        searchGovernmentsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes searchGovernments directly, which holds because the
                // spinner's adapter is built from that same list; every selection starts a new
                // search.
                selectedSearchGovernment = searchGovernments.get(i);
                getHospitals();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void initIntentData() {
        this.getIntent();
        // Reads the signed-in user from the session; it must be set before this screen opens,
        // because getLocation is called on it without a null check.
        currentUser = UserSessionService.user;

        if(currentUser.getLocation() !=null && currentUser.getLocation().getGovernate()!=null){
            selectedSearchGovernment = currentUser.getLocation().getGovernate();
        }
    }

    public void initData() {
        getGovernmentHospitals();
    }

    private void fillGovernmentsSpinner()
    {
        // The adapter is built each time the government list arrives, and selecting an index below
        // lets the spinner listener run the first hospital search.
        GovernmentAdapter governmentAdapter = new GovernmentAdapter(getApplicationContext(), searchGovernments);
        searchGovernmentsSpinner.setAdapter(governmentAdapter);

        // Fill with current user
        if (!searchGovernments.isEmpty())
        {

            // Example: with the list [A, B, C] and the user's government B, the index is 1; a
            // government not in the list gives -1, so the filter is cleared and the first entry is
            // selected, and the listener then sets the filter to A.
            int index  = searchGovernments.indexOf(selectedSearchGovernment);
            if(index >=0){
                searchGovernmentsSpinner.setSelection(index);

            }
            else
            {
                selectedSearchGovernment = null;
                searchGovernmentsSpinner.setSelection(0);
            }
        }
        else
        {
            // With no governments no item can be selected, so no search runs from the spinner and
            // only the empty image shows until the user types.
            emptyImg.setVisibility(View.VISIBLE);

        }
    }

    private void initActions() {
    }

    private void getHospitals() {
        // searchName stays null until the user types. Either filter may be null when it is passed
        // on. A search still in flight is cancelled, so its answer cannot overwrite this one.
        if (searchCall != null)
            searchCall.cancel();
        Call<List<Hospital>> call = hospitalService.getSearchList(searchName,selectedSearchGovernment);
        searchCall = call;
        call.enqueue(new Callback<List<Hospital>>() {
            @Override
            public void onResponse(@NonNull Call<List<Hospital>> call, Response<List<Hospital>> response) {
                // A response without a body, such as an error status, is only logged, and the list
                // on screen stays as it was.
                if (response.body() != null)
                {
                    List<Hospital> hospitals = response.body();
                    if (hospitals != null) {
                        currentHospitals = hospitals;
                        displayHospitals(currentHospitals);
                    }
                }
                else {
                    Log.e(" Tables", "NO TAbles " + response.toString());
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Hospital>> call, Throwable t) {
                Log.e("Tables Get Error ", t.toString());
                // A failed search shows the empty state, not the list of the earlier filters.
                if (!call.isCanceled())
                    displayHospitals(new ArrayList<>());
            }
        });
    }

    private void getGovernmentHospitals() {
        // The government list is fetched once; if that request fails, the spinner stays empty and
        // only typing can start a search.
        Call<List<String>> call = hospitalService.getGovernmentHospitals();
        if (call!=null)
        call.enqueue(new Callback<List<String>>() {
            @Override
            public void onResponse(@NonNull Call<List<String>> call, Response<List<String>> response) {
                if (response.body()!=null)
                {
                    List<String> governments = response.body();
                    if (governments != null) {
                        searchGovernments = governments;
                        fillGovernmentsSpinner();

                    }
                }
                else {
                    Log.e(" Tables", "NO TAbles " + response.toString());
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<String>> call, Throwable t) {
                Log.e("Tables Get Error ", t.toString());
            }
        });
    }

    private void displayHospitals(List<Hospital> hospitals) {
        showProgressbar(false);
        // Any result hides the progress bar; an empty list shows the empty image in place of rows.
        if (hospitals.size() > 0)
            emptyImg.setVisibility(View.GONE);
        else
            emptyImg.setVisibility(View.VISIBLE);

        // A new adapter and layout manager are set for every result, so the list is rebuilt in
        // full rather than updated.
        HospitalAdapter hospitalAdapter = new HospitalAdapter(hospitals, this);
        LinearLayoutManager TbleLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        hospitalRecyclerView.setLayoutManager(TbleLayoutManager);
        hospitalRecyclerView.setAdapter(hospitalAdapter);
    }

    private TextWatcher searchTextWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Each keystroke cancels the pending search timer, so only the last edit in a burst
            // starts a search.
            if(timer !=null)
                timer.cancel();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // A cancelled Timer accepts no new tasks, so each edit makes a fresh one. Example:
            // typing two letters 300 ms apart cancels the first timer and searches once, 600 ms
            // after the second letter.
            timer = new Timer();
            timer.schedule
                    (
                            new TimerTask() {
                                @Override
                                public void run()
                                {
                                    // The timer runs on its own thread, so view changes and the
                                    // search are posted to the UI thread; the text is read when
                                    // this task runs, not when it was scheduled.
                                    HospitalsActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showProgressbar(true);
                                            searchName = searchTextView.getText().toString();
                                            getHospitals();
                                        }
                                    });

                                    // Keeps the progress bar up for about one second on the timer
                                    // thread, then hides it whether or not the response has
                                    // arrived. displayHospitals also hides it.
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    HospitalsActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                           showProgressbar(false);
                                        }
                                    });


                                }
                            },
                            600 // 1000 = 1 secs
                    );
        }
    };

    @Override
    protected void onDestroy() {
        // A pending search must not run once the screen is gone.
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is swapped for the one LocaleHelper.onAttach returns before the
        // activity uses it, so this screen's resources resolve through that context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    private void showProgressbar(boolean show)
    {
        // INVISIBLE rather than GONE keeps the space of both the bar and the list in the layout
        // while they swap.
        if (show)
        {
            progressBar.setVisibility(View.VISIBLE);
            hospitalRecyclerView.setVisibility(View.INVISIBLE);
        }
        else
        {
            progressBar.setVisibility(View.INVISIBLE);
            hospitalRecyclerView.setVisibility(View.VISIBLE);

        }
    }
}
