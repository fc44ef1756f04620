/*
 * Builds Retrofit calls for reading one reservation and for creating one, each authorized with a
 * bearer token fetched through AccessTokenService. Neither method sends the request; the caller
 * enqueues or executes the returned Call, and both methods return null when no access token is
 * available.
 */
package com.obrelia.ekshefly.retrofit.serviceImpl;

import android.util.Log;

import com.obrelia.ekshefly.entities.AccessToken;
import com.obrelia.ekshefly.entities.Reservation;
import com.obrelia.ekshefly.retrofit.service.RetrofitService;

import java.util.Date;

import retrofit2.Call;

public class ReservationService {

    public ReservationService() {
    }

    public Call<Reservation> get(int id) {
        Call<Reservation> userCall = null;
        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        if (accessToken != null) {
            userCall = RetrofitService.Fetcher.getInstance().getReservation("Bearer " + accessToken.getToken(), id);
            // Calling request() only builds the HTTP request so its URL can be logged; nothing is
            // sent until the caller runs the Call.
            Log.i("api", userCall.request().url().toString());
        }
        return userCall;
    }

    public Call<Reservation> addReservation(Integer userId, String name, String phone, Integer age, Integer appointmentId,
                                            Date appointementDate, Date appointementTime,String reservationType) {
        Call<Reservation> userCall = null;
        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        if (accessToken != null) {
            // Both dates are sent as epoch milliseconds from getTime(), so neither may be null.
            // The authorization header goes last, following saveReservation's parameter order.
            userCall = RetrofitService.Fetcher.getInstance().saveReservation(userId, name, phone,
                    age, appointmentId, appointementDate.getTime(), appointementTime.getTime(),reservationType, "Bearer " + accessToken.getToken());
            Log.i("api", userCall.request().url().toString());
        }
        return userCall;
    }
}
