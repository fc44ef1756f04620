/*
 * Builds Retrofit calls to read one medicine request and to submit a new one. get follows the
 * token-first pattern and returns null without a token. addMedicineRequest builds a multipart
 * submission with a fixed authorization string and no token lookup, so it never returns null.
 */
package com.obrelia.ekshefly.retrofit.serviceImpl;

import android.util.Log;

import com.obrelia.ekshefly.entities.AccessToken;
import com.obrelia.ekshefly.entities.MedicineRequest;
import com.obrelia.ekshefly.retrofit.service.RetrofitService;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

public class MedicineRequestService  {
    public Call<MedicineRequest> get(int id) {
        Call<MedicineRequest > userCall=null;
        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        if(accessToken!=null) {
            userCall = RetrofitService.Fetcher.getInstance().getMedicineRequest("Bearer " + accessToken.getToken(), id);
            Log.i("api", userCall.request().url().toString());
        }
        return userCall;
    }

    public Call<MedicineRequest > addMedicineRequest(Integer userId, String phone, Double lat, Double lng, String address, String addressDetail, MultipartBody.Part img) {
        Call<MedicineRequest > userCall=null;

        // Each text field is wrapped as a text/plain RequestBody so it travels as its own
        // multipart part.
        RequestBody phoneBody
                = RequestBody.create(
                MediaType.parse("text/plain"), phone);
        RequestBody addressBody
                = RequestBody.create(
                MediaType.parse("text/plain"), address);
        RequestBody addressDetailBody
                = RequestBody.create(
                MediaType.parse("text/plain"), addressDetail);

       // userId, lat and lng go unwrapped, the strings go as bodies, and img arrives as a
       // ready-made part.
       userCall=RetrofitService.Fetcher.getInstance().saveMedicineRequest(userId, phoneBody, lat, lng, addressBody, addressDetailBody,img, "Bearer 000");
        Log.i("api", userCall.request().url().toString());
        return userCall;
    }
}
