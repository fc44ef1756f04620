/*
 * Builds Retrofit calls to read one nurse request and to submit a new one. get obtains a token
 * through a new AccessTokenService and returns null without one. addNurseRequest skips the token
 * lookup, sends a fixed authorization string, and converts its date values before passing
 * everything positionally.
 */
package com.obrelia.ekshefly.retrofit.serviceImpl;

import android.util.Log;

import com.google.gson.Gson;
import com.obrelia.ekshefly.entities.AccessToken;
import com.obrelia.ekshefly.entities.NurseRequest;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.obrelia.ekshefly.retrofit.service.RetrofitService;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Retrofit;

public class NurseRequestService {

    Retrofit retrofit;
    Gson gson;
    ApiService apiService;

    public NurseRequestService(){
        // Each instance creates its own ApiService when constructed.
        apiService = new ApiService();
    }

    public Call<NurseRequest> get(int id) {
        Call<NurseRequest> userCall=null;
        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        if(accessToken!=null) {
            userCall = RetrofitService.Fetcher.getInstance().getNurseRequest("Bearer " + accessToken.getToken(), id);
            Log.i("api", userCall.request().url().toString());
        }
        return userCall;
    }

    public Call<NurseRequest> addNurseRequest(Integer userId, String nurseGender, String userName,
                                           String userMobile,Integer userAge,Date date,Date time,Double langtude, Double latitude ,String address, String addressDetail,String userGender,String requestDetails) {
        Call<NurseRequest> userCall=null;

        // date and time are sent as separate epoch-millisecond longs via getTime(), so both must
        // be non-null; for example a Date at 1000 ms after the epoch is sent as 1000.
        userCall = RetrofitService.Fetcher.getInstance().saveNurseRequest(userId, nurseGender, userName,
                userMobile,userAge,date.getTime(),time.getTime(), langtude, latitude, address, addressDetail, userGender,requestDetails, "Bearer 000");
        Log.i("api", userCall.request().url().toString());
        return userCall;
    }
}
