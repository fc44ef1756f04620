/*
 * Backs the general user main screen. openSearchEditText toggles a visibility flag. getNews loads
 * current news with a bearer token and passes the list to the activity's news recycler. The
 * fetched list is also stored in the static ActivitiesUtilities.newsList.
 */
package com.obrelia.ekshefly.presenter.presenterImpl;

import android.widget.Toast;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.AccessToken;
import com.obrelia.ekshefly.entities.News;
import com.obrelia.ekshefly.presenter.presenter.mainPresenter;
import com.obrelia.ekshefly.retrofit.service.RetrofitService;
import com.obrelia.ekshefly.retrofit.serviceImpl.AccessTokenService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.view.activity.user.main.MainActivity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class mainPresenterImpl implements mainPresenter {



    public mainPresenterImpl() {

    }

    /**
     * Starts false and flips on each openSearchEditText call; the activity argument plays no part
     * in the toggle.
     */
    public boolean visiable =false;



    @Override
    public void openSearchEditText(MainActivity activity) {

        if (visiable == true) {
            visiable = false;
        } else {
            visiable = true;
        }
    }

    /**
     * Sends no request when no access token is available. The Authorization value is "Bearer "
     * followed by the token. A null body leaves both the stored list and the screen unchanged, and
     * a failure shows a retry toast.
     */
    @Override
    public void getNews(final MainActivity activity) {
        final ActivitiesUtilities utilities=new ActivitiesUtilities(activity);
        AccessTokenService accessTokenService=new AccessTokenService();
        AccessToken accessToken=accessTokenService.getAccessToken();
        if(accessToken!=null){
            Call<List<News>> call = RetrofitService.Fetcher.getInstance().getCurrentNews("Bearer "+accessToken.getToken());
            call.enqueue(new Callback<List<News>>() {
                @Override
                public void onResponse(Call<List<News>> call, Response<List<News>> response) {
                    utilities.dismissDialog();
                    if(response.body()!=null) {
                        List<News> newsList = response.body();
                        ActivitiesUtilities.newsList=newsList;
                        activity.fillNewsRecycler(newsList);
                    }
                }

                @Override
                public void onFailure(Call<List<News>> call, Throwable t) {
                    utilities.dismissDialog();
                    Toast.makeText(activity, R.string.try_again, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
