/*
 * Builds Retrofit calls for doctors: the full list, one doctor by id, a filtered search, and a
 * list of strings from the government doctors endpoint. Every method follows the same steps:
 * create an AccessTokenService to reuse or fetch the shared token, return null if none is
 * obtained, otherwise build the call with a "Bearer " header and log its URL. The Call is returned
 * unexecuted, so nothing is sent until the caller runs it.
 */
package com.obrelia.ekshefly.retrofit.serviceImpl;

import android.util.Log;

import com.obrelia.ekshefly.entities.AccessToken;
import com.obrelia.ekshefly.entities.Doctor;
import com.obrelia.ekshefly.retrofit.service.RetrofitService;

import java.util.List;

import retrofit2.Call;

public class DoctorService {
    public Call<List<Doctor>> getList() {
        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        Call< List<Doctor>>  doctorCall=null;
        // Null here means no logged-in user or a failed token fetch; the method then returns null.
        if(accessToken!=null) {
            doctorCall = RetrofitService.Fetcher.getInstance().getDoctorList("Bearer " + accessToken.getToken());
            Log.i("api", doctorCall.request().url().toString());
        }
        return doctorCall;
    }

    public Call<Doctor>  get(int doctorId) {
        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        Call< Doctor> doctorCall=null;
        if(accessToken!=null) {
            doctorCall = RetrofitService.Fetcher.getInstance().getDoctor("Bearer " + accessToken.getToken(), doctorId);
            Log.i("api", doctorCall.request().url().toString());
        }
        return doctorCall;
    }

    public Call<List<Doctor>>  getSearchList(String keyword,String address,Integer departmentId) {
        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        Call< List<Doctor>>  doctorCall=null;
        if(accessToken!=null) {
            // The keyword, address and departmentId filters are passed unchanged; departmentId is
            // an Integer and so may be null.
            doctorCall = RetrofitService.Fetcher.getInstance().getSearchDoctors("Bearer " + accessToken.getToken(), keyword, address, departmentId);
            Log.i("api", doctorCall.request().url().toString());
        }
        return doctorCall;
    }

    public Call<List<String>> getGovernmentDoctors() {

        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        Call<List<String>> doctorCall = null;
        if (accessToken != null) {
            // Unlike the other methods this returns plain strings rather than Doctor objects.
            doctorCall = RetrofitService.Fetcher.getInstance().governmentDoctors("Bearer " + accessToken.getToken());
            Log.i("api", doctorCall.request().url().toString());

        }
        return doctorCall;
    }


}
