/*
 * Lists a doctor's reservations, either current or past depending on the "isCurrentRequest" intent
 * extra, and shows how many there are. Each load asks the server for the whole list with the
 * stored Bearer token and swaps in a new adapter built from the reply. Lists load once from
 * onCreate, again on every swipe to refresh, and on every resume after the first, so coming back
 * from a request's detail screen shows updated statuses.
 */
package com.obrelia.ekshefly.view.activity.doctor.requests;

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
import com.obrelia.ekshefly.entities.Reservation;
import com.obrelia.ekshefly.entities.User;
import com.obrelia.ekshefly.retrofit.service.RetrofitService;
import com.obrelia.ekshefly.retrofit.serviceImpl.AccessTokenService;
import com.obrelia.ekshefly.service.UserSessionService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.obrelia.ekshefly.view.adapter.DoctorRequestsAdapter;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DoctorRequestsActivity extends AppCompatActivity {


    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView requestsRecyclerView;
    TextView  requestCount;

    ActivitiesUtilities utilities;

    User currentUser = null;
    /**
     * Starts as true but initData overwrites it from the extra; a missing extra means false, which
     * gives the history list.
     */
    boolean isCurrentRequests = true;
    /**
     * Skips the first onResume, which comes right after onCreate's own load, so the list is not
     * fetched twice at launch.
     */
    boolean isFirstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctor_requests_activity);
        initComponent();
        action();
        initData();
    }

    private void initComponent(){

        requestsRecyclerView = (RecyclerView) findViewById(R.id.pharamcy_request_recycler);
        requestCount = (TextView) findViewById(R.id.doctor_requests_number_text);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refereshLayout);

    }

    public void initData() {
        currentUser = UserSessionService.user;
        // finish() does not return, so the extra lookup and the first load below still run.
        if(currentUser == null){
            finish();
        }
        utilities = new ActivitiesUtilities(this);

        isCurrentRequests = getIntent().getBooleanExtra("isCurrentRequest" , false);

        getReservations();

    }


    private void action(){
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getReservations();
                // The spinner is cleared right after the request is queued, not when the reply
                // arrives.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFirstResume) {
            getReservations();
        }
        isFirstResume = false;
    }

    public void getReservations() {
        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        // Without a stored token no request is made and the list keeps what it showed before.
        if (accessToken != null) {
            Call<List<Reservation>> call;

            if(isCurrentRequests) {
                call = RetrofitService.Fetcher
                        .getInstance()
                        .getCurrentReservation("Bearer " + accessToken.getToken());

            }else {
                call = RetrofitService.Fetcher
                        .getInstance()
                        .getHistoryReservation("Bearer " + accessToken.getToken());

            }
            call.enqueue(new Callback<List<Reservation>>() {
                        @Override
                        public void onResponse(Call<List<Reservation>> call, Response<List<Reservation>> response) {
                            utilities.dismissDialog();

                            // An empty list sets the count to 0 and shows an empty recycler; a
                            // missing body leaves the old list and count in place.
                            if (response.body() != null) {
                                List<Reservation> reservations = response.body();
                                requestCount.setText(String.valueOf(reservations.size()));

                                fillRequestRecycler(reservations);
                            }

                        }

                        @Override
                        public void onFailure(Call<List<Reservation>> call, Throwable t) {
                            utilities.dismissDialog();
                            Toast.makeText(getBaseContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Builds a new adapter and layout manager on every load, so the old list is replaced instead
     * of updated.
     */
    public void fillRequestRecycler(List<Reservation> reservations){

        // create adapter
        DoctorRequestsAdapter doctorRequestsAdapter = new DoctorRequestsAdapter(reservations , this);

        // create layout manager
        LinearLayoutManager TbleLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);


        // attach layout manager and adapter
        requestsRecyclerView.setLayoutManager(TbleLayoutManager);
        requestsRecyclerView.setAdapter(doctorRequestsAdapter);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Applies the app's chosen language before any resources are loaded.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
