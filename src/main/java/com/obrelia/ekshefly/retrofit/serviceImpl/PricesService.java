/*
 * Builds Retrofit calls for the price list and for one price by id. Each method obtains a token
 * through a new AccessTokenService, returns null if none is available, and otherwise sends it as a
 * "Bearer " header, logs the URL and returns the Call unexecuted.
 */
package com.obrelia.ekshefly.retrofit.serviceImpl;

import android.util.Log;

import com.obrelia.ekshefly.entities.AccessToken;
import com.obrelia.ekshefly.entities.Prices;
import com.obrelia.ekshefly.retrofit.service.RetrofitService;

import java.util.List;

import retrofit2.Call;

public class PricesService {
    public Call<List<Prices>> getList() {
        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        Call< List<Prices>>  priceCall=null;
        // Null means no logged-in user or a failed token fetch; callers must check before running
        // the call.
        if(accessToken!=null) {
            priceCall = RetrofitService.Fetcher.getInstance().getPrices("Bearer " + accessToken.getToken());
            Log.i("api", priceCall.request().url().toString());
        }
        return priceCall;
    }

    public Call<Prices>  get(int priceId) {
        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        Call< Prices> priceCall=null;
        if(accessToken!=null) {
            priceCall = RetrofitService.Fetcher.getInstance().getPrice("Bearer " + accessToken.getToken(), priceId);
            Log.i("api", priceCall.request().url().toString());
        }
        return priceCall;
    }
}
