/*
 * Builds the end user's home screen: binds the drawer and its header, wires each service tile to
 * the screen it opens, shows the session user, then asks the presenter for news. Tiles start their
 * screens directly, except labs and x-ray centers, which share LabsActivity and differ only in the
 * "xRayCenter" extra. The drawer handles support, share, logout and profile. onResume rebuilds the
 * whole activity when another screen has set UserSessionService.reloadUser, so the header and
 * avatar are drawn again from the session.
 */
package com.obrelia.ekshefly.view.activity.user.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.News;
import com.obrelia.ekshefly.entities.User;
import com.obrelia.ekshefly.presenter.presenterImpl.mainPresenterImpl;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.obrelia.ekshefly.service.UserSessionService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.obrelia.ekshefly.utilities.StatusUtil;
import com.obrelia.ekshefly.view.activity.user.hospital.HospitalsActivity;
import com.obrelia.ekshefly.view.activity.user.lab.LabsActivity;
import com.obrelia.ekshefly.view.activity.user.medicine.MedicineRequestActivity;
import com.obrelia.ekshefly.view.activity.user.news.UserNewsActivity;
import com.obrelia.ekshefly.view.activity.user.nurse.NurseRequestActivity;
import com.obrelia.ekshefly.view.activity.user.profile.UserProfileActivity;
import com.obrelia.ekshefly.view.activity.user.request.RequestsActivity;
import com.obrelia.ekshefly.view.activity.user.reservation.DepartmentsActivity;
import com.obrelia.ekshefly.view.adapter.NewsMainAdapter;
import com.squareup.picasso.Picasso;

import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * End user's home: current news, a tile for each service and the side drawer; the signed-in user
 * comes from UserSessionService.user.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawer;
    CircleImageView currentUserImageNav, currentUserImageMain;
    TextView currentUsernameTextViewNav, currentUserRoleTextViewNav, allNewsTextView;
    ConstraintLayout doctorConstraintLayout, hospitalsConstraintLayout, labsConstraintLayout,
            xRayCentersConstraintLayout, medicineConstraintLayout, nurseConstraintLayout, requestsConstraintLayout;
    ImageView navigationBarImg;
    RecyclerView newsRecyclerView;

    /**
     * Read from the session in initIntentData; null means no one is signed in.
     */
    User currentUser;

    /**
     * Created in initComponent, so the getNews call in onCreate must come after it.
     */
    mainPresenterImpl mainPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initComponent();
        initIntentData();
        // The presenter receives this activity; news is requested even when initIntentData has
        // called finish, since finish only schedules the close.
        mainPresenter.getNews(this);
    }

    public void initComponent() {
        setContentView(R.layout.activity_main);

        drawer = findViewById(R.id.activity_main);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The header views belong to the NavigationView's first header, so they are looked up on
        // it rather than on the activity.
        ConstraintLayout headerLayout = (ConstraintLayout) navigationView.getHeaderView(0);
        currentUsernameTextViewNav = headerLayout.findViewById(R.id.current_user_name);
        currentUserRoleTextViewNav = headerLayout.findViewById(R.id.current_user_role_text);
        currentUserImageNav = headerLayout.findViewById(R.id.current_user_image);
        currentUserImageMain = findViewById(R.id.main_user_image);

        navigationBarImg = findViewById(R.id.main_menu_navigation_image);
        newsRecyclerView = findViewById(R.id.main_news_recycler);
        mainPresenter = new mainPresenterImpl();

        navigationBarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(GravityCompat.START);
            }
        });
        allNewsTextView = findViewById(R.id.main_all_news);
        allNewsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, UserNewsActivity.class));
            }
        });
        doctorConstraintLayout = findViewById(R.id.main_doctor_reservation);
        doctorConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, DepartmentsActivity.class));
            }
        });
        hospitalsConstraintLayout = findViewById(R.id.main_hospitals);
        hospitalsConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, HospitalsActivity.class));
            }
        });
        labsConstraintLayout = findViewById(R.id.main_labs);
        labsConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Labs and x-ray centers share one screen; false here and true on the next tile
                // pick which kind it opens for.
                openLabsActivity(false);
            }
        });
        xRayCentersConstraintLayout = findViewById(R.id.main_x_ray_centers);
        xRayCentersConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLabsActivity(true);
            }
        });
        medicineConstraintLayout = findViewById(R.id.main_medicine_request);
        medicineConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, MedicineRequestActivity.class));
            }
        });
        nurseConstraintLayout = findViewById(R.id.main_nurse_request);
        nurseConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, NurseRequestActivity.class));
            }
        });
        requestsConstraintLayout = findViewById(R.id.main_my_requests);
        requestsConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, RequestsActivity.class));
            }
        });
    }

    private void initIntentData() {
        currentUser = UserSessionService.user;
        if (currentUser == null) {
            finish();
        }
        // displayUser checks currentUser itself, so a missing session leaves the header views
        // untouched.
        displayUser();
    }

    public void displayUser() {
        if (currentUser != null) {
            currentUsernameTextViewNav.setText(currentUser.getName());
            String role = StatusUtil.getRole(getResources(), currentUser);
            currentUserRoleTextViewNav.setText(role);
            // Media base URL + the user's image path + "?thumb=true"; for a path "a.jpg" Picasso
            // loads base + "a.jpg?thumb=true".
            String imageUrl = new ApiService().getMediaUrl() + currentUser.getImageUrl() + "?thumb=true";
            // Each avatar gets its own load of the same URL and falls back to sign_person when the
            // image cannot be fetched.
            Picasso.get().load(imageUrl)
                    .error(R.drawable.sign_person)
                    .into(currentUserImageNav);
            Picasso.get().load(imageUrl)
                    .error(R.drawable.sign_person)
                    .into(currentUserImageMain);
        }
    }

    // The adapter shows at most five news items on this screen
    public void fillNewsRecycler(List<News> newsList) {
        NewsMainAdapter newsMainAdapter = new NewsMainAdapter(this, newsList, "main");
        // Horizontal and not reversed, so the news items scroll sideways from the start edge.
        newsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        newsRecyclerView.setAdapter(newsMainAdapter);
    }

    @Override
    public void onBackPressed() {
        // Looks the drawer up again by id; it is the same view held in the drawer field.
        DrawerLayout drawer = findViewById(R.id.activity_main);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // With the drawer closed, back asks for confirmation before leaving instead of
            // finishing at once.
            ActivitiesUtilities.showExitComfirmDialog(this);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // Only support, share, logout and profile are handled here; any other item id just closes
        // the drawer, and returning true marks the tap as handled.
        if (id == R.id.nav_support) {
            ActivitiesUtilities.callSupport(this);
        }

        if (id == R.id.nav_share) {
            ActivitiesUtilities.ShareMyApp(this);
        }

        if (id == R.id.nav_logout) {
            UserSessionService.logout(this);
        }

        if (id == R.id.nav_profile) {
            startActivity(new Intent(this, UserProfileActivity.class));
        }

        DrawerLayout drawer = findViewById(R.id.activity_main);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void openLabsActivity(boolean xRayCenter) {
        Intent intent = new Intent(this, LabsActivity.class);
        // The flag travels as the "xRayCenter" boolean extra; it is the only difference between
        // the two tiles' launches.
        intent.putExtra("xRayCenter", xRayCenter);
        startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale wrapper is applied as the base context is attached, so every resource lookup,
        // including the layout set in onCreate, uses the chosen language.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // recreate() runs asynchronously; the flag is cleared at once so the rebuilt activity's
        // own onResume sees false and does not recreate again.
        if (UserSessionService.reloadUser) {
            recreate();
            UserSessionService.reloadUser = false;
        }
    }
}
