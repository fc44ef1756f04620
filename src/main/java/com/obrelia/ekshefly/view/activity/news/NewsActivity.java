/*
 * Shows the server's news list for the session user and offers a button to compose a new item. The
 * list is fetched with the stored access token each time the activity resumes, so it refreshes
 * after returning from other screens. Each successful response replaces the adapter and updates
 * the count text. Opening the compose screen closes this one, and AddNewsDoneActivity starts a
 * fresh instance after a successful upload.
 */
package com.obrelia.ekshefly.view.activity.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.AccessToken;
import com.obrelia.ekshefly.entities.News;
import com.obrelia.ekshefly.entities.User;
import com.obrelia.ekshefly.retrofit.service.RetrofitService;
import com.obrelia.ekshefly.retrofit.serviceImpl.AccessTokenService;
import com.obrelia.ekshefly.service.UserSessionService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.obrelia.ekshefly.view.adapter.NewsAdapter;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class NewsActivity extends AppCompatActivity {
    RecyclerView newsRecyclerView;
    User currentUser = null;
    ActivitiesUtilities utilities;
    /**
     * Set from the isCurrentRequest intent extra, false when the extra is absent.
     */
    boolean isCurrentRequests = true;
    TextView newsCount;
    Button addNewsButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_activity);
        initComponent();
        action();
        initData();
    }
    private void initComponent(){
        newsRecyclerView = findViewById(R.id.pharamcy_request_recycler);
        newsCount = findViewById(R.id.doctor_requests_number_text);
        addNewsButton = findViewById(R.id.add_news_button);
    }
    public void initData(){
        currentUser = UserSessionService.user;
        // finish() does not return early, so the rest of initData and onCreate still runs with no
        // session user.
        if(currentUser == null) finish();
        utilities = new ActivitiesUtilities(this);
        isCurrentRequests = getIntent().getBooleanExtra("isCurrentRequest",false);



    }
    private void action(){
        addNewsButton.setOnClickListener(view -> {
            addNewActivity();
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again on every return to the screen.
        getNewss();
    }
    public void getNewss(){
        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        // With no stored token no request is made, and the list keeps its current contents.
        if(accessToken!=null){
            Call<List<News>> call = RetrofitService.Fetcher.getInstance().getNews("Bearer "+accessToken.getToken());
            call.enqueue(new retrofit2.Callback<List<News>>() {
                @Override
                public void onResponse(Call<List<News>> call, Response<List<News>> response) {
                    utilities.dismissDialog();
                    // A null body, as for an error status, leaves the count and the list
                    // unchanged.
                    if(response.body()!=null){
                        List<News> newses= response.body();
                        newsCount.setText(String.valueOf(newses.size()));
                        fillNewsRecycler(newses);
                    }

                }
                @Override
                public void onFailure(Call<List<News>> call, Throwable t) {
                    utilities.dismissDialog();
                    Toast.makeText(getBaseContext(),R.string.try_again,Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    public void fillNewsRecycler(List<News> newses){
        // Each call sets a new adapter and layout manager, replacing whatever list was shown.
        NewsAdapter adapter = new NewsAdapter(newses,this);
        LinearLayoutManager TbleLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        newsRecyclerView.setLayoutManager(TbleLayoutManager);
        newsRecyclerView.setAdapter(adapter);
    }

    public void addNewActivity(){
        Intent intent = new Intent(this, AddNewActivity.class);
        startActivity(intent);
        // This screen finishes as it opens the compose screen, so back from there does not return
        // to it.
        finish();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
