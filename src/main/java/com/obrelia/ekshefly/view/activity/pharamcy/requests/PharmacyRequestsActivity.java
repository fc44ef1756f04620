/*
 * Lists a pharmacy's medicine requests, either current or history depending on the boolean
 * "isCurrentRequest" extra, which is false when absent. Requests are loaded through the
 * presenter's getRequests in init, on each swipe-to-refresh, and on every resume after the first.
 * fillRequestRecycler puts a given list on screen with a fresh adapter. The activity registers
 * itself with MyApplication on each resume, so connectivity changes show or hide the no-connection
 * image.
 */
package com.obrelia.ekshefly.view.activity.pharamcy.requests;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.MedicineRequest;
import com.obrelia.ekshefly.presenter.presenterImpl.pharmacyReuestReciverPresenterImpl;
import com.obrelia.ekshefly.service.UserSessionService;
import com.obrelia.ekshefly.utilities.ConnectivityReceiver;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.obrelia.ekshefly.utilities.MyApplication;
import com.obrelia.ekshefly.view.adapter.PharamcyRequestsAdapter;

import java.util.List;

public class PharmacyRequestsActivity extends AppCompatActivity implements
         ConnectivityReceiver.ConnectivityReceiverListener {
    RecyclerView requestsRecyclerView;
    TextView requestCount;
    SwipeRefreshLayout swipeRefreshLayout;
    ImageView no_connection;
    pharmacyReuestReciverPresenterImpl presenter;
    boolean isCurrentRequests;
    TextView headerName;
    boolean isFirstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_pharmacy_request_reciever);
        init();
        action();

    }

    private void init() {
        requestsRecyclerView = findViewById(R.id.pharamcy_request_recycler);
        requestCount = findViewById(R.id.doctor_requests_number_text);
        swipeRefreshLayout = findViewById(R.id.refereshLayout);
        no_connection = findViewById(R.id.no_connection_img);
        headerName = findViewById(R.id.profile_header_text);
        // With no extra, false is used, so the history list is loaded.
        isCurrentRequests = getIntent().getBooleanExtra("isCurrentRequest",false);
        presenter = new pharmacyReuestReciverPresenterImpl();
        setHeaderName();
        boolean hasLocation = UserSessionService.userHasLocaion();
        // The missing-location warning is shown only for current requests; the requests are still
        // loaded afterwards.
        if (!hasLocation&&isCurrentRequests){
            Toast.makeText(this, R.string.noLocation, Toast.LENGTH_LONG).show();
        }
        presenter.getRequests(this,isCurrentRequests);

    }

    public void setHeaderName() {
        if (isCurrentRequests){
            headerName.setText(R.string.current_requests);
        }else{
            headerName.setText(R.string.old_requests);
        }
    }

    private void action() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.getRequests(PharmacyRequestsActivity.this,isCurrentRequests);
                // The spinner is stopped as soon as the load is started, not when the data
                // arrives.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity registers itself on each resume so connectivity callbacks reach this screen
        // again after another screen has registered.
        MyApplication.getInstance().setConnectivityListener(this);
        // reload the requests on every resume after the first one
        if (!isFirstResume){
            presenter.getRequests(this,isCurrentRequests);
        }
        // The first resume is skipped because init has already loaded the list in onCreate, so the
        // data is not fetched twice.
        isFirstResume=false;

    }
    public void fillRequestRecycler(List<MedicineRequest> medicineRequests) {
        // Each call sets a new adapter and layout manager, replacing the previous list completely;
        // the counter shows the new list's size.
        requestCount.setText(String.valueOf(medicineRequests.size()));
        // A list that has arrived hides the no-connection image even if it was showing before.
        no_connection.setVisibility(View.INVISIBLE);
        PharamcyRequestsAdapter adapter = new PharamcyRequestsAdapter(medicineRequests,this);
        LinearLayoutManager TbleLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        requestsRecyclerView.setLayoutManager(TbleLayoutManager);
        requestsRecyclerView.setAdapter(adapter);
    }
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showOffline(isConnected);
    }

    /**
     * true hides the no-connection image and false shows it.
     */
    private void showOffline(boolean isConnected) {
        if (isConnected) {
            no_connection.setVisibility(View.INVISIBLE);
        } else {
            no_connection.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
