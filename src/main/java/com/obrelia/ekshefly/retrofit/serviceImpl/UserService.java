/*
 * Builds Retrofit calls for signing in with credentials, loading a user by id with a
 * caller-supplied token, and registering a user. Each method logs the request URL and returns the
 * Call without running it.
 */
package com.obrelia.ekshefly.retrofit.serviceImpl;

import android.util.Log;

import com.obrelia.ekshefly.entities.AccessToken;
import com.obrelia.ekshefly.entities.ResponseModel;
import com.obrelia.ekshefly.entities.User;
import com.obrelia.ekshefly.retrofit.service.RetrofitService;

import retrofit2.Call;

public class UserService {

    public Call<User> getUser(String un, String ps) {
        Call<User> userCall = RetrofitService.Fetcher.getInstance().getUser(un, ps);
        Log.i("api", userCall.request().url().toString());
        return userCall;
    }

    /**
     * The token comes from the caller and must be non-null, since getToken is called on it
     * directly.
     */
    public Call<User> getUser(Integer userId, AccessToken token) {
        Call<User> userCall = null;
        userCall = RetrofitService.Fetcher.getInstance().getUser(userId, "Bearer " + token.getToken());
        Log.i("api", userCall.request().url().toString());
        return userCall;
    }

    public Call<ResponseModel> addUser(User user) {
        // No token is fetched here; the authorization header is a fixed string.
        Call<ResponseModel> userCall = RetrofitService.Fetcher.getInstance().saveUser(user,"Bearer 000");
        Log.i("api", userCall.request().url().toString());
        return userCall;
    }

    public UserService() {
    }
}
