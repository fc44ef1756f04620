/*
 * Builds Retrofit calls for labs: the full list, one lab by id, a filtered search, and a list of
 * strings from the government labs endpoint. Each method obtains a token through a new
 * AccessTokenService, returns null if none results, and otherwise sends it as a "Bearer " header,
 * logs the URL and returns the Call unexecuted.
 */
package com.obrelia.ekshefly.retrofit.serviceImpl;

import android.util.Log;

import com.obrelia.ekshefly.entities.AccessToken;
import com.obrelia.ekshefly.entities.Lab;
import com.obrelia.ekshefly.retrofit.service.RetrofitService;

import java.util.List;

import retrofit2.Call;

public class LabService {


    public Call<List<Lab>> getList() {

        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        Call<List<Lab>> labCall = null;
        // No token means no logged-in user or a failed fetch, so null is returned.
        if (accessToken != null) {
            labCall = RetrofitService.Fetcher.getInstance().getLabList("Bearer " + accessToken.getToken());
            Log.i("api", labCall.request().url().toString());

        }
        return labCall;
    }

    public Call<Lab> get(int labId) {

        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        Call<Lab> labItemCall = null;
        if (accessToken != null) {
            labItemCall = RetrofitService.Fetcher.getInstance().getLab("Bearer " + accessToken.getToken(), labId);
            Log.i("api", labItemCall.request().url().toString());

        }
        return labItemCall;
    }

    public Call<List<Lab>> getSearchList(String keyword, String location,boolean isCenter) {

        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        Call<List<Lab>> labCall = null;
        if (accessToken != null) {
            // isCenter is a primitive boolean and can never be null, unlike the String filters.
            labCall = RetrofitService.Fetcher.getInstance().getSearchLabs("Bearer " + accessToken.getToken(), keyword, location,isCenter);
            Log.i("api", labCall.request().url().toString());

        }
        return labCall;
    }

    public Call<List<String>> getGovernmentLabs() {

        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        Call<List<String>> labCall = null;
        if (accessToken != null) {
            // This endpoint yields strings rather than Lab objects.
            labCall = RetrofitService.Fetcher.getInstance().governmentLabs("Bearer " + accessToken.getToken());
            Log.i("api", labCall.request().url().toString());

        }
        return labCall;
    }
}
