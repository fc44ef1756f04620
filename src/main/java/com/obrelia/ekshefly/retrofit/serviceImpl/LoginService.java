/*
 * Builds the Retrofit login call for the given credentials; it needs no token, so it works with no
 * logged-in user, and the URL is logged before the unexecuted Call is returned.
 */
package com.obrelia.ekshefly.retrofit.serviceImpl;

import android.util.Log;

import com.obrelia.ekshefly.entities.User;
import com.obrelia.ekshefly.entities.UserLogin;
import com.obrelia.ekshefly.retrofit.service.RetrofitService;

import retrofit2.Call;

public class LoginService {
    public Call<User> login(UserLogin user) {
        Call<User> userCall=null;
        userCall= RetrofitService.Fetcher.getInstance().login(user);
        Log.i("api", userCall.request().url().toString());
        return userCall;
    }
}
