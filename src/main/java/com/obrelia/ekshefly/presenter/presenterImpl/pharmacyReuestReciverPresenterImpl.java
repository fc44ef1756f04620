/*
 * Loads medicine requests for the pharmacy requests screen, choosing the current or the history
 * endpoint by a flag. A non-null result list is passed to the activity's recycler. A progress
 * dialog is shown before the call and dismissed in both callbacks.
 */
package com.obrelia.ekshefly.presenter.presenterImpl;

import android.widget.Toast;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.AccessToken;
import com.obrelia.ekshefly.entities.MedicineRequest;
import com.obrelia.ekshefly.presenter.presenter.pharmacyReuestReciverPresenter;
import com.obrelia.ekshefly.retrofit.service.RetrofitService;
import com.obrelia.ekshefly.retrofit.serviceImpl.AccessTokenService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.view.activity.pharamcy.requests.PharmacyRequestsActivity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class pharmacyReuestReciverPresenterImpl implements  pharmacyReuestReciverPresenter {
    /**
     * Recreated on each getRequests call and read by that call's callbacks to dismiss the dialog.
     */
    ActivitiesUtilities utilities;
    public pharmacyReuestReciverPresenterImpl() {
    }

    /**
     * current set to true fetches the current requests, and false fetches the history; both send
     * "Bearer " plus the token. getToken is called with no null check, so an access token must be
     * available before this runs.
     */
    @Override
    public void getRequests(final PharmacyRequestsActivity activity, boolean current) {
        AccessTokenService accessTokenService=new AccessTokenService();
        AccessToken accessToken=accessTokenService.getAccessToken();
        utilities=new ActivitiesUtilities(activity);
        utilities.showDialog();
        Call<List<MedicineRequest>> call;
        if(current)
         call =RetrofitService.Fetcher.getInstance().getCurrentMedicineRequests("Bearer "+accessToken.getToken());
        else
            call =RetrofitService.Fetcher.getInstance().getHistoryMedicineRequests("Bearer "+accessToken.getToken());
        call.enqueue(new Callback<List<MedicineRequest>>() {
            @Override
            public void onResponse(Call<List<MedicineRequest>> call, Response<List<MedicineRequest>> response) {
                utilities.dismissDialog();
                // A null body, as an error response gives, leaves the list unchanged and shows no
                // message.
                if(response.body()!=null) {
                    List<MedicineRequest> requstList = response.body();
                    activity.fillRequestRecycler(requstList);
                }
            }

            @Override
            public void onFailure(Call<List<MedicineRequest>> call, Throwable t) {
                utilities.dismissDialog();
                Toast.makeText(activity, R.string.try_again, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
