/*
 * Shows the signed-in user's requests in a vertical list. The list is fetched from the backend
 * through UserRequestService and filtered by the text typed into the search box. onCreate binds
 * the views, attaches the pull-to-refresh listener, reads the session user and then loads the
 * list. Typing, pull-to-refresh and the first load all end in getUserRequests, whose asynchronous
 * callback rebuilds the list in displayUserRequests. The searchKey field carries the last typed
 * text into every later fetch, and the timer field holds the pending search so that later
 * keystrokes and onDestroy can cancel it.
 */
package com.obrelia.ekshefly.view.activity.user.request;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.User;
import com.obrelia.ekshefly.entities.UserRequest;
import com.obrelia.ekshefly.retrofit.serviceImpl.UserRequestService;
import com.obrelia.ekshefly.service.UserSessionService;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.obrelia.ekshefly.view.adapter.RequestsAdapter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 *
 * requests (medicines / hospitals / doctors / resrvations)
 *
 */
public class RequestsActivity extends AppCompatActivity {

    // display user Requests by Recycler View
    RecyclerView requestRecyclerView;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Made visible only when the last fetched list has no items; displayUserRequests hides it
     * otherwise.
     */
    ImageView emptyImg;

    /**
     * Taken from the session in initIntentData; the screen is finished when no user is signed in.
     */
    private User currentUser ;
    // service containing user request calls
    private UserRequestService userRequestService =new UserRequestService();

    // current User Requests
    private List<UserRequest> currentUserRequests;

    TextView searchTextView;
    /**
     * Last search text. It stays null until the user types and is passed unchanged to every fetch,
     * so a pull-to-refresh repeats the current filter.
     */
    String searchKey;
    private ProgressBar progressBar;


    /**
     * Pending delayed search. It is replaced on each edit and cancelled by the next keystroke and
     * by onDestroy.
     */
    private Timer timer;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are bound first because the listeners and the first fetch use them.
        initComponent();
        initActions();
        initIntentData();
        initData();
    }

    private void initComponent() {
        setContentView(R.layout.requests_activity);

        requestRecyclerView = (RecyclerView) findViewById(R.id.requests_recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.refereshLayout);
emptyImg=(findViewById(R.id.ic_empty_img));
        searchTextView = (TextView) findViewById(R.id.editText2);
        searchTextView.addTextChangedListener(searchTextWatcher);

        progressBar = (ProgressBar) findViewById(R.id.progressBar3);
        // The screen starts with the list visible and the spinner hidden.
        showProgressbar(false);

    }
    /**
     * Delays the search while the user types. onTextChanged cancels any pending timer, and
     * afterTextChanged schedules a new one, so a search runs only once the text has been still for
     * 600 ms. Example: typing three letters 200 ms apart sends one fetch, 600 ms after the third
     * letter.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable arg0) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Timer tasks run on a background thread, so view changes are posted to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showProgressbar(true);

                            // The text is read when the timer fires, not when the edit happened,
                            // so the fetch uses the text as it stands after the pause.
                            searchKey = searchTextView.getText().toString();
                            getUserRequests();
                        }
                    });

                    try {
                        // Keeps the spinner up for about one second on the timer thread. A
                        // response that arrives sooner hides it earlier through
                        // displayUserRequests.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showProgressbar(false);
                        }
                    });
                }
            }, 600);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The timer is null before the first edit.
            if (timer != null)
                timer.cancel();
        }
    };
    private void initActions() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUserRequests();
                // The refresh indicator stops at once; the list changes later, when the callback
                // returns.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void initIntentData() {
        currentUser = UserSessionService.user;

        if (currentUser == null) {
            finish();
        }
    }

    private void initData() {
        getUserRequests();
    }

    private void getUserRequests() {
        // make backend request and get User Requests
        Call<List<UserRequest>> call = userRequestService.getList(searchKey);
        // When the service returns no call, nothing is sent and the list stays as it is.
        if(call != null)
            call.enqueue(new Callback<List<UserRequest>>() {
                @Override
                public void onResponse(Call<List<UserRequest>> call, Response<List<UserRequest>> response) {
                    // A response without a body leaves the current list on screen and only logs
                    // the response.
                    if (response.body() != null) {
                        List<UserRequest> userRequests = response.body();
                        if (userRequests != null) {
                            currentUserRequests = userRequests;

                            displayUserRequests(currentUserRequests);
                        }
                    } else {
                        Log.e(" Tables", "NO TAbles " + response.toString());
                    }
                }

                @Override
                public void onFailure(Call<List<UserRequest>> call, Throwable t) {
                    // A network failure is only logged; the list and the spinner are not changed.
                    Log.e("Tables Get Error ", t.toString());
                }
            });
    }

    /**
     * get User Requests and display them
     * @param userRequests
     */
    private void displayUserRequests(List<UserRequest> userRequests) {
        showProgressbar(false);
        // An empty list still gets an adapter, so old rows are cleared while the placeholder image
        // is shown.
        if(userRequests.size()>0){
            emptyImg.setVisibility(View.GONE);
        }else {
            emptyImg.setVisibility(View.VISIBLE);
        }
        // A new adapter and layout manager are created for each result rather than updating the
        // old ones.
        RequestsAdapter requestsAdapter = new RequestsAdapter(userRequests, this);

        LinearLayoutManager TbleLayoutManager
                = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        requestRecyclerView.setLayoutManager(TbleLayoutManager);
        requestRecyclerView.setAdapter(requestsAdapter);
    }

    @Override
    protected void onDestroy() {
        // The last search timer would otherwise keep its thread and run against this closed screen.
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    // Change lang
    @Override
    protected void attachBaseContext(Context newBase){
        // Wraps the base context through LocaleHelper before any resources load, so the screen
        // uses the chosen app language.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
    /**
     * Only one of the spinner and the list is shown at a time. INVISIBLE keeps the list's space in
     * the layout while loading.
     */
    private void showProgressbar(boolean indecator){
        if (indecator){
            progressBar.setVisibility(View.VISIBLE);
            requestRecyclerView.setVisibility(View.INVISIBLE);
        }else {
            progressBar.setVisibility(View.INVISIBLE);
            requestRecyclerView.setVisibility(View.VISIBLE);
        }

    }
}
