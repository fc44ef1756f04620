/*
 * Builds the Retrofit call listing appointment dates for a clinic, logs its URL and returns it
 * unexecuted; it sends a fixed authorization string instead of fetching a token, and the clinic
 * must be non-null since its id is read.
 */
package com.obrelia.ekshefly.retrofit.serviceImpl;

import android.util.Log;

import com.obrelia.ekshefly.entities.AppointmentDate;
import com.obrelia.ekshefly.entities.Clinic;
import com.obrelia.ekshefly.retrofit.service.RetrofitService;

import java.util.List;

import retrofit2.Call;

public class AppointmentService {

    public Call<List<AppointmentDate>> getList(Clinic clinic) {

        Call< List<AppointmentDate>>  appointmentCall= RetrofitService.Fetcher.getInstance().getAppointments("Bearer 000",clinic.getId());
        Log.i("api",  appointmentCall.request().url().toString());

        return appointmentCall;
    }
}
