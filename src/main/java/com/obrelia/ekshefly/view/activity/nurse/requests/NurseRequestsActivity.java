/*
 * Lists nurse requests of one kind, either current or history, chosen by the "isCurrentRequest"
 * intent extra; a missing extra selects history. getRequests fetches the chosen list with a bearer
 * token, and fillRequestRecycler replaces the adapter and shows how many requests there are.
 * Fetches happen on create, on pull-to-refresh, and on every resume after the first, so the list
 * is reloaded when the user comes back from another screen.
 */
package com.obrelia.ekshefly.view.activity.nurse.requests;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.AccessToken;
import com.obrelia.ekshefly.entities.NurseRequest;
import com.obrelia.ekshefly.entities.User;
import com.obrelia.ekshefly.retrofit.service.RetrofitService;
import com.obrelia.ekshefly.retrofit.serviceImpl.AccessTokenService;
import com.obrelia.ekshefly.service.UserSessionService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.obrelia.ekshefly.view.adapter.NurseRequestsAdapter;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class NurseRequestsActivity extends AppCompatActivity {
    RecyclerView requestsRecyclerView;
    TextView requestCount;
    SwipeRefreshLayout swipeRefreshLayout;
    ActivitiesUtilities utilities;
    User currentUser = null;
    /**
     * isFirstResume skips the reload in the first onResume, because initData has already fetched
     * during onCreate.
     */
    boolean isCurrentRequests = true, isFirstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nurse_requests_activity);
        this.initComponent();
        this.action();
        this.initData();
    }

    private void initComponent() {
        requestsRecyclerView = (RecyclerView) findViewById(R.id.pharamcy_request_recycler);
        requestCount = (TextView) findViewById(R.id.doctor_requests_number_text);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refereshLayout);
    }

    public void initData() {
        currentUser = UserSessionService.user;
        if (currentUser == null) {
            finish();
        }
        utilities = new ActivitiesUtilities(this);
        // Reads the extra with a default of false, so opening this screen without it shows history
        // requests.
        this.isCurrentRequests = getIntent().getBooleanExtra("isCurrentRequest", false);
        this.getRequests();
    }

    /**
     * The refresh spinner is cleared right after the fetch is queued, not when the data arrives.
     */
    private void action() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getRequests();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFirstResume) {
            this.getRequests();
        }
        isFirstResume = false;
    }

    /**
     * Without a token no request is made and the current list stays as it is; the flag picks which
     * endpoint's call is queued.
     */
    public void getRequests() {
        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        if (accessToken != null) {
            Call<List<NurseRequest>> call;
            if (this.isCurrentRequests) {
                call = RetrofitService.Fetcher.getInstance().getCurrentNurseRequests("Bearer " + accessToken.getToken());
            } else {
                call = RetrofitService.Fetcher.getInstance().getHistoryNurseRequests("Bearer " + accessToken.getToken());
            }
            call.enqueue(new retrofit2.Callback<List<NurseRequest>>() {
                @Override
                public void onResponse(Call<List<NurseRequest>> call, Response<List<NurseRequest>> response) {
                    utilities.dismissDialog();
                    // A response without a body, such as an error status, leaves the list on
                    // screen unchanged.
                    if (response.body() != null) {
                        List<NurseRequest> nurseRequests = response.body();
                        fillRequestRecycler(nurseRequests);

                    }
                }

                @Override
                public void onFailure(Call<List<NurseRequest>> call, Throwable t) {
                    utilities.dismissDialog();
                    Toast.makeText(getBaseContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * Builds a new adapter and layout manager on each call instead of updating the old adapter;
     * with three requests the counter reads "3".
     */
    public void fillRequestRecycler(List<NurseRequest> nurseRequests) {
        requestCount.setText(String.valueOf(nurseRequests.size()));
        NurseRequestsAdapter adapter = new NurseRequestsAdapter(nurseRequests, this);
        LinearLayoutManager TbleLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        requestsRecyclerView.setLayoutManager(TbleLayoutManager);
        requestsRecyclerView.setAdapter(adapter);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

}
