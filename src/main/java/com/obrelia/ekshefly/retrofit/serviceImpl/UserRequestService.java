/*
 * Builds an authorized Retrofit call that fetches the user request list for a search key, and
 * returns null when AccessTokenService has no token.
 */
package com.obrelia.ekshefly.retrofit.serviceImpl;

import android.util.Log;

import com.obrelia.ekshefly.entities.AccessToken;
import com.obrelia.ekshefly.entities.UserRequest;
import com.obrelia.ekshefly.retrofit.service.RetrofitService;

import java.util.List;

import retrofit2.Call;

public class UserRequestService {

    public UserRequestService() {

    }

    public Call<List<UserRequest>> getList(String searchKey) {
        Call<List<UserRequest>> userCall = null;
        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        if (accessToken != null) {
            // searchKey is passed through unchanged. The URL logged next is built without sending
            // the request.
            userCall = RetrofitService.Fetcher.getInstance().getUserRequests("Bearer " + accessToken.getToken(), searchKey);
            Log.i("api", userCall.request().url().toString());
        }
        return userCall;
    }

}
