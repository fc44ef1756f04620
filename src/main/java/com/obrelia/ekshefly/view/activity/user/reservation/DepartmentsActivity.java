/*
 * Fetches the list of departments, saves it in SharedPref under the DEPARTMENTS key and shows it
 * as a grid, where tapping a cell opens DoctorsActivity with that department's id. The overload
 * that takes a name fetches a search result and redraws the same grid but does not save anything.
 * The signed-in user is copied from UserSessionService when the activity starts.
 */
package com.obrelia.ekshefly.view.activity.user.reservation;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.Department;
import com.obrelia.ekshefly.entities.User;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.obrelia.ekshefly.retrofit.serviceImpl.DepartmentService;
import com.obrelia.ekshefly.service.UserSessionService;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.obrelia.ekshefly.utilities.PrefsStringsKeys;
import com.obrelia.ekshefly.utilities.SharedPref;
import com.obrelia.ekshefly.view.adapter.DepartmentAdapter;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DepartmentsActivity extends AppCompatActivity {

    public DepartmentService departmentService = new DepartmentService();
    ApiService apiService = new ApiService();
    GridView departmentsGridView;
    Context mContext;
    Resources mResources;
    private User currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.departments_activity);
        mContext = getApplicationContext();
        mResources = getResources();

        // Binding the grid comes before initData because the response callbacks fill the grid view
        // found here.
        initComponent();
        initActions();
        initIntentData();
        initData();
    }

    public void initComponent() {
        this.departmentsGridView = findViewById(R.id.department_grid_view);
    }

    private void initActions() {
    }

    public void initData() {
        getDepartments();
    }

    private void initIntentData() {
        // This keeps a reference to the user object held by the session at the time the screen is
        // created.
        this.currentUser = UserSessionService.user;
    }

    public void getDepartments() {
        Call<List<Department>> call = departmentService.getList();
        call.enqueue(new Callback<List<Department>>() {
            @Override
            public void onResponse(Call<List<Department>> call, Response<List<Department>> response) {
                List<Department> departments = response.body();
                if (departments != null) {
                    // Only the full list is written to shared preferences, and only when the
                    // response has a body.
                    new SharedPref(DepartmentsActivity.this).setDepartments(PrefsStringsKeys.DEPARTMENTS, departments);
                    initDepartmentGrid(departments);
                }
            }

            @Override
            public void onFailure(Call<List<Department>> call, Throwable t) {
                Toast.makeText(DepartmentsActivity.this.getBaseContext(), R.string.on_failure_message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Results for the name replace the grid contents but leave the saved department list as it
     * was.
     */
    public void getDepartments(String name) {
        Call<List<Department>> call = departmentService.getSearchList(name);
        call.enqueue(new Callback<List<Department>>() {
            @Override
            public void onResponse(Call<List<Department>> call, Response<List<Department>> response) {
                List<Department> departments = response.body();
                if (departments != null) {
                    initDepartmentGrid(departments);
                }
            }

            @Override
            public void onFailure(Call<List<Department>> call, Throwable t) {
                // A network failure shows a toast and the current grid stays as it is.
                Toast.makeText(DepartmentsActivity.this.getBaseContext(), "Can't conncet to Ekshefly network", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void initDepartmentGrid(final List<Department> departments) {
        // Every load makes a new adapter and sets a new click listener, so clicks always index
        // into the list that is currently shown.
        DepartmentAdapter departmentAdapter = new DepartmentAdapter(this , departments);
        this.departmentsGridView.setAdapter(departmentAdapter);

        this.departmentsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(DepartmentsActivity.this, DoctorsActivity.class);
                // The tapped position indexes the same list the adapter shows. For example, a tap
                // on the third cell sends departments.get(2).getId() under the
                // "currentDepartmentId" extra.
                intent.putExtra("currentDepartmentId", departments.get(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

}
