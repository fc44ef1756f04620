package com.obrelia.ekshefly.view.activity.user.news;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.AccessToken;
import com.obrelia.ekshefly.entities.News;
import com.obrelia.ekshefly.retrofit.service.RetrofitService;
import com.obrelia.ekshefly.retrofit.serviceImpl.AccessTokenService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.obrelia.ekshefly.view.adapter.NewsAllMainAdapter;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists news in a two-column grid, starting from ActivitiesUtilities.newsList and re-filled with
 * the server's answer on opening and on swipe-to-refresh.
 */
public class UserNewsActivity extends AppCompatActivity {

    //    all_news_recycler is the reference of all new news recycler
    RecyclerView allNewsRecyclerView;
    //    refereshLayout is referance of refereshLayout
    SwipeRefreshLayout swipeRefreshLayout;

    //    newsList is object from NewsList for getting current news
    List<News> newsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_news);

//        call function to init data
        init();


    }

    private void init() {
//        Initialize all recycler view
        allNewsRecyclerView = findViewById(R.id.all_news_recycler);
//         Initialize SwipeRefreshLayout
        swipeRefreshLayout = findViewById(R.id.refereshLayout);

//        Initialize Action
        initAction();
//        Get newsList if not null from be
        newsList = ActivitiesUtilities.newsList;
//        Method to get news from be; its answer fills the recycler again
        getNews();
//        Create Recycler view programmatically
        fillNewsRecycler();
    }

// get all news

    public void getNews() {

        // Used only to dismiss a dialog in the callbacks; this method does not show one.
        final ActivitiesUtilities utilities = new ActivitiesUtilities(UserNewsActivity.this);

        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        // Without an access token, no request is sent and nothing is reported to the user.
        if (accessToken != null) {

            Call<List<News>> call = RetrofitService.Fetcher.getInstance().getCurrentNews("Bearer " + accessToken.getToken());


            // Asynchronous. A response replaces newsList and rebuilds the grid; a null body keeps
            // the previous list.
            call.enqueue(new Callback<List<News>>() {
                @Override
                public void onResponse(Call<List<News>> call, Response<List<News>> response) {
                    utilities.dismissDialog();
                    if (response.body() != null) {
                        newsList = response.body();
                        fillNewsRecycler();
                    }
                }

                @Override
                public void onFailure(Call<List<News>> call, Throwable t) {
                    utilities.dismissDialog();
                    Toast.makeText(UserNewsActivity.this, R.string.try_again, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

//    Create Action to Perform when the user swipes to refresh

    private void initAction() {
//        Prepare Recycler view by the news when the user swipe down with new value
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops right away; the grid is rebuilt when the answer arrives.
                getNews();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

    }

    private void fillNewsRecycler() {
//        Initialize Adapter recyclerView
//        Check if the news List is filled by data or not
        if (newsList != null) {

            // Passes the list instance itself, so a later reassignment of newsList does not reach
            // this adapter.
            NewsAllMainAdapter popularNewsAdapter = new NewsAllMainAdapter(UserNewsActivity.this, newsList, "all");

//            fill recyclerView by data
//            Create Layout manager general for all data
            GridLayoutManager gridLayoutManager = new GridLayoutManager(UserNewsActivity.this, 2);
//            set recyclerView setLayoutManager by Layout
            allNewsRecyclerView.setLayoutManager(gridLayoutManager);
//            set recyclerView Adapter
            allNewsRecyclerView.setAdapter(popularNewsAdapter);

        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }


}
