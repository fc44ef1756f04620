/*
 * Obtains a bearer token for the API and keeps one copy in the static
 * UserSessionService.accessToken so later instances can reuse it. Each constructor relaxes
 * StrictMode, then either fetches a token synchronously through the Retrofit getAccessToken
 * endpoint or reuses the shared one while it is still valid. The result is held in the instance
 * field and read back through getAccessToken(). The other services create an instance for every
 * request, so construction may block on a network round trip.
 */
package com.obrelia.ekshefly.retrofit.serviceImpl;

import android.os.StrictMode;
import android.util.Log;

import com.obrelia.ekshefly.entities.AccessToken;
import com.obrelia.ekshefly.retrofit.service.RetrofitService;
import com.obrelia.ekshefly.service.UserSessionService;

import java.io.IOException;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;

public class AccessTokenService {
    AccessToken accessToken;

    public AccessTokenService(String userName, String password) {
        accessToken=null;
        // Clearing the thread policy lets the blocking execute() in getAccessToken run without
        // StrictMode's network-on-main-thread check.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Always fetches afresh and overwrites the shared token, storing null there too if the
        // fetch fails.
        accessToken = getAccessToken(userName, password);
        UserSessionService.accessToken = accessToken ;
    }
    public AccessTokenService(String userName, String password,boolean service) {
        accessToken=null;
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // With either credential null the field stays null and the shared token is left untouched.
        if(userName!=null&&password!=null) {
            if (UserSessionService.accessToken != null) {
                Date now = new Date();
                // Reuses the shared token while its expiration is later than 30 ms after now.
                // With now at 10000 ms, any expiration after 10030 ms counts as valid.
                if (UserSessionService.accessToken.getExpiration().after(new Date(now.getTime() + 30))) {

                    accessToken = UserSessionService.accessToken;
                }else {

                    accessToken = getAccessToken(userName, password);
                    UserSessionService.accessToken = accessToken ;
                }
            }else {

                accessToken = getAccessToken(userName, password);
                UserSessionService.accessToken = accessToken ;
            }
        }
    }

    public AccessTokenService() {
        accessToken=null;
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Without a logged-in user nothing is fetched and the field stays null, so the calling
        // services then return a null Call.
        if(UserSessionService.user!=null){
            if(UserSessionService.accessToken!=null){
                Date now = new Date();
                if( UserSessionService.accessToken.getExpiration().after(new Date(now.getTime()+30))){

                    accessToken=UserSessionService.accessToken;

                }else {

                    // An expired token is replaced using the stored user's credentials; a failed
                    // fetch stores null, so the next instance tries again.
                    accessToken = getAccessToken(UserSessionService.user.getUsername(),UserSessionService.user.getPassword());
                    UserSessionService.accessToken = accessToken ;

                }
            }else {

                accessToken = getAccessToken(UserSessionService.user.getUsername(),UserSessionService.user.getPassword());
                UserSessionService.accessToken = accessToken ;

            }
        }
    }

    public AccessToken getAccessToken(String userName,String password){
        // Reset first so an IOException or a reply with no body (Retrofit gives a null body for
        // non-2xx responses) yields null rather than an earlier token.
        accessToken=null;
        Call<AccessToken> accessTokenCall = RetrofitService.Fetcher.getInstance().getAccessToken(userName,password);
        try {
            // Runs the request on the calling thread; only IOException is caught here, so other
            // exceptions reach the constructor.
            Response<AccessToken> response = accessTokenCall.execute();
            if (response.body() != null)
                accessToken=response.body();
        } catch (IOException e) {
            Log.e("api",String.valueOf(e.getMessage()));
        }
        return accessToken;
    }


    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
