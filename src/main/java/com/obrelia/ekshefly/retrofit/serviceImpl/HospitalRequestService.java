/*
 * Builds Retrofit calls to read one hospital request by id, submit a new one, and list the current
 * and past requests. Each method first creates an AccessTokenService, which reuses the shared
 * token or fetches one with the logged-in user's credentials, and returns null when no token
 * results. The token goes out as a "Bearer " header, the URL is logged, and the Call is returned
 * unexecuted.
 */
package com.obrelia.ekshefly.retrofit.serviceImpl;

import android.util.Log;

import com.obrelia.ekshefly.entities.AccessToken;
import com.obrelia.ekshefly.entities.HospitalRequest;
import com.obrelia.ekshefly.retrofit.service.RetrofitService;

import java.util.List;

import retrofit2.Call;

public class HospitalRequestService {
    public Call<HospitalRequest> get(int id) {
        Call<HospitalRequest> userCall=null;
        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        // Without a token the null Call is returned as is, so callers must check for it.
        if(accessToken!=null) {
            userCall = RetrofitService.Fetcher.getInstance().getHospitalRequest("Bearer " + accessToken.getToken(), id);
            Log.i("api", userCall.request().url().toString());
        }
        return userCall;
    }

    public Call<HospitalRequest> addHospitalRequest(Integer userId, Integer hospitalId,
                                                String name, String phone,Integer age, String note) {
        Call<HospitalRequest> userCall=null;
        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        if(accessToken!=null) {
            // The form values are passed positionally with the authorization header last; swapping
            // same-typed arguments such as name and phone would still compile.
            userCall = RetrofitService.Fetcher.getInstance().saveHospitalRequest(userId, hospitalId,
                    name,phone,age,note, "Bearer " + accessToken.getToken());
            Log.i("api", userCall.request().url().toString());
        }
        return userCall;
    }

    public Call<List<HospitalRequest>> getCurrentHospitalRequest() {
        Call<List<HospitalRequest>> userCall=null;
        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        if(accessToken!=null) {
            // No user id is passed for the current and history lists; only the token identifies
            // the caller.
            userCall = RetrofitService.Fetcher.getInstance().getCurrentHospitalRequest("Bearer " + accessToken.getToken());
            Log.i("api", userCall.request().url().toString());
        }
        return userCall;
    }

    public Call<List<HospitalRequest>> getHistoryHospitalRequest() {
        Call<List<HospitalRequest>> userCall=null;
        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        if(accessToken!=null) {
            userCall = RetrofitService.Fetcher.getInstance().getHistoryHospitalRequest("Bearer " + accessToken.getToken());
            Log.i("api", userCall.request().url().toString());
        }
        return userCall;
    }
}
