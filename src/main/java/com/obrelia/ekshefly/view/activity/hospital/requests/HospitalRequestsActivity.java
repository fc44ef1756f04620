/*
 * Lists the hospital's requests, either current or past, chosen by the "isCurrentRequest" boolean
 * extra. onCreate binds the views, attaches the swipe listener, then initData reads the session
 * user and the extra and makes the first fetch. Each fetch enqueues a service call and, when a
 * body arrives, shows the count and rebuilds the list. Later resumes refetch, so the list reflects
 * changes made on screens opened from it.
 */
package com.obrelia.ekshefly.view.activity.hospital.requests;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.HospitalRequest;
import com.obrelia.ekshefly.entities.User;
import com.obrelia.ekshefly.retrofit.serviceImpl.HospitalRequestService;
import com.obrelia.ekshefly.service.UserSessionService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.obrelia.ekshefly.view.adapter.HospitalRequestAdapter;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HospitalRequestsActivity extends AppCompatActivity {

    RecyclerView requestsRecyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView requestCount;
    ActivitiesUtilities utilities;
    User currentUser = null;
    /**
     * Overwritten in initData from the intent extra; picks which service call getHospitalRequests
     * makes.
     */
    boolean isCurrentRequests = true;
    /**
     * Skips the first onResume fetch because initData already fetched during onCreate.
     */
    boolean isFirstResume = true;
    HospitalRequestService hospitalRequestService = new HospitalRequestService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hospital_requests_activity);
        initComponent();
        action();
        initData();
    }

    private void initComponent() {
        requestsRecyclerView = (RecyclerView) findViewById(R.id.pharamcy_request_recycler);
        requestCount = findViewById(R.id.doctor_requests_number_text);
        swipeRefreshLayout = findViewById(R.id.refereshLayout);
    }

    public void initData() {
        currentUser = UserSessionService.user;
        if (currentUser == null) {
            finish();
        }
        // Created before the first fetch, whose callbacks call dismissDialog on it.
        utilities = new ActivitiesUtilities(this);
        // A missing extra yields false, so this screen then shows past requests.
        isCurrentRequests = getIntent().getBooleanExtra("isCurrentRequest", false);
        getHospitalRequests();
    }

    private void action() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHospitalRequests();//refresh requests
                // The spinner is turned off right after enqueuing, not when the response arrives.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFirstResume) {
            getHospitalRequests();
        }
        isFirstResume = false;
    }

    public void getHospitalRequests() {
        Call<List<HospitalRequest>> call = null;
        if (isCurrentRequests) {
            call = hospitalRequestService.getCurrentHospitalRequest();
        } else {
            call = hospitalRequestService.getHistoryHospitalRequest();
        }
        // Enqueues only when the service returned a call.
        if (call != null) {
            call.enqueue(new Callback<List<HospitalRequest>>() {
                @Override
                public void onResponse(Call<List<HospitalRequest>> call, Response<List<HospitalRequest>> response) {
                    utilities.dismissDialog();
                    if (response.body() != null) {
                        List<HospitalRequest> hospitalRequests = response.body();
                        // The count is the list size, so three requests show "3"; a null body
                        // leaves the count and list as they were.
                        requestCount.setText(String.valueOf(hospitalRequests.size()));
                        fillRequestRecycler(hospitalRequests);
                    }
                }

                @Override
                public void onFailure(Call<List<HospitalRequest>> call, Throwable t) {
                    utilities.dismissDialog();
                    Toast.makeText(getBaseContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    //Fill recycler view with data
    public void fillRequestRecycler(List<HospitalRequest> hospitalRequests) {
        // A new adapter and layout manager on every fetch, so the list is fully replaced, never
        // merged with earlier results.
        HospitalRequestAdapter adapter = new HospitalRequestAdapter(hospitalRequests, this);
        LinearLayoutManager TbleLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        requestsRecyclerView.setLayoutManager(TbleLayoutManager);
        requestsRecyclerView.setAdapter(adapter);
    }


    /**
     * Wraps the base context through LocaleHelper.onAttach, so resources such as the retry message
     * come from the context it returns.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
