/*
 * Builds Retrofit calls for hospitals: the full list, one hospital by id, a search by keyword and
 * address, and a list of strings from the government hospitals endpoint. Every method obtains a
 * token through a new AccessTokenService, which may block on a network fetch, and returns null
 * when none is available. Otherwise the token is sent as a "Bearer " header, the request URL is
 * logged, and the Call is returned unexecuted for the caller to run.
 */
package com.obrelia.ekshefly.retrofit.serviceImpl;

import android.util.Log;

import com.obrelia.ekshefly.entities.AccessToken;
import com.obrelia.ekshefly.entities.Hospital;
import com.obrelia.ekshefly.retrofit.service.RetrofitService;

import java.util.List;

import retrofit2.Call;

public class HospitalService {
    public Call<List<Hospital>> getList() {

        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        Call<List<Hospital>> hospitalCall = null;
        // A null token comes from having no logged-in user or from a failed fetch.
        if (accessToken != null) {
            hospitalCall = RetrofitService.Fetcher.getInstance().getHospitalList("Bearer " + accessToken.getToken());
            Log.i("api", hospitalCall.request().url().toString());
        }
        return hospitalCall;
    }

    public Call<Hospital> get(int hospitalId) {
        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        Call<Hospital> hospitalItemCall = null;
        if (accessToken != null) {
            hospitalItemCall = RetrofitService.Fetcher.getInstance().getHospital("Bearer " + accessToken.getToken(), hospitalId);
            Log.i("api", hospitalItemCall.request().url().toString());
        }
        return hospitalItemCall;
    }

    public Call<List<Hospital>> getSearchList(String keyword, String address) {

        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        Call<List<Hospital>> hospitalCall = null;
        if (accessToken != null) {
            // keyword and address are passed unchanged to the endpoint.
            hospitalCall = RetrofitService.Fetcher.getInstance().getSearchHospitals("Bearer " + accessToken.getToken(), keyword, address);
            Log.i("api", hospitalCall.request().url().toString());

        }
        return hospitalCall;
    }

    public Call<List<String>> getGovernmentHospitals() {

        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        Call<List<String>> hospitalCall = null;
        if (accessToken != null) {
            // This endpoint yields strings rather than Hospital objects.
            hospitalCall = RetrofitService.Fetcher.getInstance().governmentHospitals("Bearer " + accessToken.getToken());
            Log.i("api", hospitalCall.request().url().toString());

        }
        return hospitalCall;
    }
}
