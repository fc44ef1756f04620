/*
 * Builds Retrofit calls for the full department list and for a keyword search. Both send a fixed
 * authorization string rather than a fetched token, so neither depends on a logged-in user; each
 * logs the URL and returns the Call unexecuted.
 */
package com.obrelia.ekshefly.retrofit.serviceImpl;

import android.util.Log;

import com.obrelia.ekshefly.entities.Department;
import com.obrelia.ekshefly.retrofit.service.RetrofitService;

import java.util.List;

import retrofit2.Call;

public class DepartmentService {
    public Call<List<Department>> getList() {
        Call< List<Department>>  departmentCall= RetrofitService.Fetcher.getInstance().getDepartmentList("Bearer 000");
        Log.i("api",departmentCall.request().url().toString());
        return departmentCall;
    }

    public Call<List<Department>>  getSearchList(String keyword) {
        Call< List<Department>>  departmentCall= RetrofitService.Fetcher.getInstance().getSearchDepartmentList("Bearer 000",keyword);
        Log.i("api",departmentCall.request().url().toString());
        return departmentCall;
    }
}
