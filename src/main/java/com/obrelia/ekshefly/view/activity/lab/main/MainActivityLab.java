/*
 * Lab staff's home screen: it inflates a shared layout, wires the side drawer and three tiles, and
 * fills the drawer header and main avatar from the signed-in user held in UserSessionService.user.
 * Tiles and drawer entries go through the same open* methods, so current requests, past requests
 * and news each have a single launch path. The choice between current and past requests reaches
 * LabRequestsActivity as the boolean extra "isCurrentRequest". Views must be bound in
 * initComponent before initIntentData runs, because displayUser writes into them.
 */
package com.obrelia.ekshefly.view.activity.lab.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.User;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.obrelia.ekshefly.service.UserSessionService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.obrelia.ekshefly.utilities.StatusUtil;
import com.obrelia.ekshefly.view.activity.lab.requests.LabRequestsActivity;
import com.obrelia.ekshefly.view.activity.news.NewsActivity;
import com.obrelia.ekshefly.view.activity.user.profile.UserProfileActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

// واجهة المعمل الرئيسية (نفس تخطيط الممرض: الطلبات الحالية والسابقة والأخبار)
public class MainActivityLab extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    //متعلقات واجهة المستخدم
    CircleImageView currentUserImageMain, currentUserImageNav;
    ConstraintLayout requestConstraintLayout, oldRequestConstraintLayout, addNewsConstraintLayout;
    TextView currentUsernameTextViewNav, currentUserRoleTextViewNav;
    ImageView navigationBarImg;
    DrawerLayout drawer;
    /**
     * Copy of the session user taken in initIntentData; it stays null when no one is signed in,
     * which is why displayUser checks it before touching any view.
     */
    User currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initComponent must run first: it sets the content view and binds the header views that
        // displayUser, reached through initIntentData, writes to.
        initComponent();
        initIntentData();
    }

    //تهيئة عناصر الواجهة
    public void initComponent() {
        setContentView(R.layout.activity_main_nurse);
        drawer = findViewById(R.id.activity_main_nurse);
        // No toolbar is passed, so the drawer is opened from navigationBarImg's click handler;
        // syncState aligns the toggle with the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The header views live inside the NavigationView's first header, not in the activity
        // layout, so they are looked up on that header.
        ConstraintLayout headerLayout = (ConstraintLayout) navigationView.getHeaderView(0);
        currentUsernameTextViewNav = headerLayout.findViewById(R.id.current_user_name);
        currentUserRoleTextViewNav = headerLayout.findViewById(R.id.current_user_role_text);
        currentUserImageNav = headerLayout.findViewById(R.id.current_user_image);
        currentUserImageMain = findViewById(R.id.main_user_image);
        navigationBarImg = findViewById(R.id.main_menu_navigation_image);
        navigationBarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(Gravity.START);
            }
        });
        requestConstraintLayout = findViewById(R.id.main_doctor_requests_button);
        requestConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openReqeustsActivity(view);
            }
        });
        oldRequestConstraintLayout = findViewById(R.id.main_doctor_order_requests_button);
        oldRequestConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHistoryReqeustsActivity(view);
            }
        });
        addNewsConstraintLayout = findViewById(R.id.main_doctor_add_news);
        addNewsConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNewsActivity(view);
            }
        });
    }

    //استلام المستخدم الحالي من الجلسة
    private void initIntentData() {
        currentUser = UserSessionService.user;
        // finish() only schedules the close, so execution continues into displayUser; its null
        // check keeps an empty session away from the views.
        if (currentUser == null) {
            finish();
        }
        displayUser();
    }

    //عرض معلومات المستخدم
    public void displayUser() {
        if (currentUser != null) {
            currentUsernameTextViewNav.setText(currentUser.getName());
            String role = StatusUtil.getRole(getResources(), currentUser);
            currentUserRoleTextViewNav.setText(role);
            // The media base URL is joined with the user's image path and "?thumb=true" is
            // appended; for a path "u/5.png" the request is base + "u/5.png?thumb=true".
            String imageUrl = (new ApiService().getMediaUrl()) + currentUser.getImageUrl() + "?thumb=true";
            // Both avatars load the same URL; if loading fails, Picasso shows the sign_person
            // drawable instead.
            Picasso.get().load(imageUrl).error(R.drawable.sign_person).into(currentUserImageNav);
            Picasso.get().load(imageUrl).error(R.drawable.sign_person).into(currentUserImageMain);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is already closed does it show
        // the exit confirmation dialog.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            ActivitiesUtilities.showExitComfirmDialog(this);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The ids are distinct, so at most one branch runs per tap; any other id skips them all,
        // the drawer closes and returning true reports the tap as handled.
        if (id == R.id.nav_current_requests) {
            openReqeustsActivity(null);
        }
        if (id == R.id.nav_history_requests) {
            openHistoryReqeustsActivity(null);
        }
        if (id == R.id.nav_support) {
            ActivitiesUtilities.callSupport(this);
        }
        if (id == R.id.nav_add_news) {
            openNewsActivity(null);
        }
        if (id == R.id.nav_share) {
            ActivitiesUtilities.ShareMyApp(this);
        }
        if (id == R.id.nav_logout) {
            UserSessionService.logout(this);
        }
        if (id == R.id.nav_profile) {
            openUserProfileActivity(null);
        }
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * The view argument is never read, which is why the drawer path can pass null; true asks
     * LabRequestsActivity for current requests.
     */
    public void openReqeustsActivity(View view) {// الصفحة طلبات حالية
        Intent intent = new Intent(this, LabRequestsActivity.class);
        intent.putExtra("isCurrentRequest", true);
        startActivity(intent);
    }

    public void openHistoryReqeustsActivity(View view) {
        Intent intent = new Intent(this, LabRequestsActivity.class);
        // false selects past requests in LabRequestsActivity.
        intent.putExtra("isCurrentRequest", false);
        startActivity(intent);
    }

    public void openNewsActivity(View view) {
        Intent intent = new Intent(this, NewsActivity.class);
        startActivity(intent);
    }

    public void openUserProfileActivity(View view) {// صفحة الشخصية للمستخدم
        Intent intent = new Intent(this, UserProfileActivity.class);
        startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped through LocaleHelper so that resources resolve in the app's
        // chosen language before any view is created.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When another screen sets reloadUser, the activity is rebuilt so the header is redrawn
        // from the session; recreate() is asynchronous, and clearing the flag in the same call
        // keeps the new instance's onResume from rebuilding again.
        if (UserSessionService.reloadUser) {
            recreate();
            UserSessionService.reloadUser = false;
        }
    }
}
