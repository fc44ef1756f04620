/*
 * Builds Retrofit calls to read one lab request by id, submit a new one, and list current and past
 * lab requests. Each method creates an AccessTokenService, which reuses the shared token while
 * valid or fetches one with the logged-in user's credentials, and returns null when no token
 * results. With a token the call carries a "Bearer " header, its URL is logged, and it is returned
 * unexecuted.
 */
package com.obrelia.ekshefly.retrofit.serviceImpl;

import android.util.Log;

import com.obrelia.ekshefly.entities.AccessToken;
import com.obrelia.ekshefly.entities.LabRequest;
import com.obrelia.ekshefly.retrofit.service.RetrofitService;

import java.util.List;

import retrofit2.Call;

public class LabRequestService {
    public Call<LabRequest> get(int id) {
        Call<LabRequest> userCall=null;
        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        // A null return tells the caller no token could be obtained.
        if(accessToken!=null) {
            userCall = RetrofitService.Fetcher.getInstance().getLabRequest("Bearer " + accessToken.getToken(), id);
            Log.i("api", userCall.request().url().toString());
        }
        return userCall;
    }

    public Call<LabRequest> addLabRequest(Integer userId, Integer labId,
                                              String name, String phone,Integer age, String note) {
        Call<LabRequest> userCall=null;
        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        if(accessToken!=null) {
            // Values are passed positionally with the authorization header last; swapping
            // same-typed arguments such as name and phone would still compile.
            userCall = RetrofitService.Fetcher.getInstance().saveLabRequest(userId, labId,
                    name,phone,age,note, "Bearer " + accessToken.getToken());
            Log.i("api", userCall.request().url().toString());
        }
        return userCall;
    }

    public Call<List<LabRequest>> getCurrentLabRequest() {
        Call<List<LabRequest>> userCall=null;
        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        if(accessToken!=null) {
            // Neither list method passes a user id; only the token identifies the caller.
            userCall = RetrofitService.Fetcher.getInstance().getCurrentLabRequest("Bearer " + accessToken.getToken());
            Log.i("api", userCall.request().url().toString());
        }
        return userCall;
    }

    public Call<List<LabRequest>> getHistoryLabRequest() {
        Call<List<LabRequest>> userCall=null;
        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        if(accessToken!=null) {
            userCall = RetrofitService.Fetcher.getInstance().getHistoryLabRequest("Bearer " + accessToken.getToken());
            Log.i("api", userCall.request().url().toString());
        }
        return userCall;
    }
}
