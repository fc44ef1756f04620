/*
 * Fetches the department list asynchronously through the activity's service, then draws it into
 * the activity's grid and caches it in shared preferences together with the time it was stored. A
 * private reader returns the cached list when no time was saved or the saved time is less than one
 * day old, and otherwise returns an empty list. The shared-preferences helper is created only
 * inside getDepartments, so the reader must not run before that call.
 */
package com.obrelia.ekshefly.presenter.presenterImpl;

import android.text.format.DateUtils;
import android.widget.Toast;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.Department;
import com.obrelia.ekshefly.presenter.presenter.DepartmentsPresenter;
import com.obrelia.ekshefly.utilities.PrefsStringsKeys;
import com.obrelia.ekshefly.utilities.SharedPref;
import com.obrelia.ekshefly.view.activity.user.reservation.DepartmentsActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DepartmentsPresenterImpl implements DepartmentsPresenter {

    SharedPref sharedPref;
    ArrayList<Department> MainDepartments = new ArrayList<>();


    @Override
    public void getDepartments(final DepartmentsActivity activity) {
        sharedPref = new SharedPref(activity);
        Call<List<Department>> call = activity.departmentService.getList();
        call.enqueue(new Callback<List<Department>>() {
            @Override
            public void onResponse(Call<List<Department>> call, Response<List<Department>> response) {

                List<Department> departments = response.body();
                // A null body, as Retrofit gives for an error status, leaves both the grid and the
                // cache untouched.
                if (departments != null) {
                    activity.initDepartmentGrid(departments);
                    sharedPref.setDepartments(PrefsStringsKeys.DEPARTMENTS, departments);
                    sharedPref.setDate(PrefsStringsKeys.CHANGES_DATE, new Date());
                }
            }

            @Override
            public void onFailure(Call<List<Department>> call, Throwable t) {
                Toast.makeText(activity, R.string.on_failure_message, Toast.LENGTH_SHORT).show();

            }
        });


    }

    private ArrayList<Department> getDepartmentsFromShared() {
        Date date = sharedPref.getDate(PrefsStringsKeys.CHANGES_DATE);
        ArrayList<Department> arrayList = new ArrayList<>();
        if (date == null)
            arrayList = sharedPref.getDepartments(PrefsStringsKeys.DEPARTMENTS);
        else {
            Date now = new Date();
            long oneDay = DateUtils.DAY_IN_MILLIS;
            // For example, a list saved 20 hours ago gives 72,000,000 ms, which is under
            // DAY_IN_MILLIS (86,400,000), so the cache is used. A list saved 25 hours ago gives an
            // empty list.
            long dateCompare = now.getTime() - date.getTime();

            if (dateCompare < oneDay)
                arrayList = sharedPref.getDepartments(PrefsStringsKeys.DEPARTMENTS);
        }
        return arrayList;
    }
}
