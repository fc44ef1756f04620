/*
 * Lists a lab's current or past requests, chosen by the "isCurrentRequest" boolean extra, in a
 * RecyclerView together with their count. Every load goes through getLabRequests, which runs at
 * startup, on pull-to-refresh and on each return to the screen after the first. Each successful
 * answer replaces the adapter with a new one built from the returned list.
 */
package com.obrelia.ekshefly.view.activity.lab.requests;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.LabRequest;
import com.obrelia.ekshefly.entities.User;
import com.obrelia.ekshefly.retrofit.serviceImpl.LabRequestService;
import com.obrelia.ekshefly.service.UserSessionService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.obrelia.ekshefly.view.adapter.LabRequestAdapter;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LabRequestsActivity extends AppCompatActivity {

    RecyclerView requestsRecyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView requestCount;
    ActivitiesUtilities utilities;
    User currentUser = null;
    /**
     * Overwritten in initData from the Intent; this default does not decide which list is shown.
     */
    boolean isCurrentRequests = true;
    /**
     * onCreate already loads once, so the first onResume skips loading to avoid a duplicate
     * request; later resumes reload so that changes made in the detail screen appear.
     */
    boolean isFirstResume = true;
    LabRequestService labRequestService = new LabRequestService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hospital_requests_activity);
        initComponent();
        action();
        // initData runs last because it starts the first load, whose callback uses utilities and
        // the views bound earlier.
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
        utilities = new ActivitiesUtilities(this);
        // A missing extra reads as false, so an Intent without it shows past requests.
        isCurrentRequests = getIntent().getBooleanExtra("isCurrentRequest", false);
        getLabRequests();
    }

    private void action() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getLabRequests();//refresh requests
                // The spinner is stopped right after the call is queued, not when the answer
                // arrives.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFirstResume) {
            getLabRequests();
        }
        isFirstResume = false;
    }

    public void getLabRequests() {
        Call<List<LabRequest>> call = null;
        if (isCurrentRequests) {
            call = labRequestService.getCurrentLabRequest();
        } else {
            call = labRequestService.getHistoryLabRequest();
        }
        if (call != null) {
            call.enqueue(new Callback<List<LabRequest>>() {
                @Override
                public void onResponse(Call<List<LabRequest>> call, Response<List<LabRequest>> response) {
                    utilities.dismissDialog();
                    if (response.body() != null) {
                        List<LabRequest> labRequests = response.body();
                        // The count is the size of the returned list, so an empty list shows 0 and
                        // an empty recycler.
                        requestCount.setText(String.valueOf(labRequests.size()));
                        fillRequestRecycler(labRequests);
                    }
                }

                @Override
                public void onFailure(Call<List<LabRequest>> call, Throwable t) {
                    utilities.dismissDialog();
                    Toast.makeText(getBaseContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    //Fill recycler view with data
    public void fillRequestRecycler(List<LabRequest> labRequests) {
        // A new adapter and layout manager are set on every load, replacing the previous list
        // rather than merging into it.
        LabRequestAdapter adapter = new LabRequestAdapter(labRequests, this);
        LinearLayoutManager TbleLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        requestsRecyclerView.setLayoutManager(TbleLayoutManager);
        requestsRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
