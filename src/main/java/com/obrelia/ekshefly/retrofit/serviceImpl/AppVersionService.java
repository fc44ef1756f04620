/*
 * Builds the Retrofit call for the current app version.
 */
package com.obrelia.ekshefly.retrofit.serviceImpl;

import android.util.Log;

import com.obrelia.ekshefly.entities.AppVersion;
import com.obrelia.ekshefly.retrofit.service.RetrofitService;

import retrofit2.Call;

public class AppVersionService {
    public Call<AppVersion> getCurrent() {
        // Only prepares the call: request() builds the HTTP request for the log without sending
        // it, so the caller must still execute or enqueue the result.
        Call<AppVersion> appVersionCall = RetrofitService.Fetcher.getInstance().getCurrentAppVersion("Bearer 000");
        Log.i("api", appVersionCall.request().url().toString());
        return appVersionCall;
    }
}
