/*
 * Builds Retrofit calls for a doctor's clinics and for one clinic by id. Each method first obtains
 * a token through a new AccessTokenService, which may block on a fetch, then sends it as a "Bearer
 * " header, logs the URL and returns the Call unexecuted.
 */
package com.obrelia.ekshefly.retrofit.serviceImpl;

import android.util.Log;

import com.obrelia.ekshefly.entities.AccessToken;
import com.obrelia.ekshefly.entities.Clinic;
import com.obrelia.ekshefly.entities.Doctor;
import com.obrelia.ekshefly.retrofit.service.RetrofitService;

import java.util.List;

import retrofit2.Call;

public class ClinicService {
    public Call<List<Clinic>> getList(Doctor doctor) {
        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        Call< List<Clinic>>  clinicCall=null;
        // A null return means no token was available, so callers must check before running the
        // call.
        if(accessToken!=null) {
            clinicCall = RetrofitService.Fetcher.getInstance().getClinics("Bearer " + accessToken.getToken(),doctor.getId());
            // request() builds the HTTP request without sending it, here only to log the URL.
            Log.i("api", clinicCall.request().url().toString());
        }
        return clinicCall;
    }

    public Call<Clinic>  get(int clinicId) {
        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        Call< Clinic> clinicCall=null;
        if(accessToken!=null) {
            clinicCall = RetrofitService.Fetcher.getInstance().getClinic("Bearer " + accessToken.getToken(), clinicId);
            Log.i("api", clinicCall.request().url().toString());
        }
        return clinicCall;
    }
}
