/*
 * Home screen for a pharmacy user: it builds a navigation drawer and three shortcut tiles, then
 * fills the drawer header and the main avatar from the user held in UserSessionService.
 * initComponent must run before initIntentData, because displayUser writes into views that
 * initComponent looks up. The tiles and the drawer items call the same open methods, which start
 * the request list (current or history, chosen by the "isCurrentRequest" extra), the news screen
 * or the profile screen. On resume the session's reloadUser flag makes the activity rebuild
 * itself, so that changed user data is drawn again.
 */
package com.obrelia.ekshefly.view.activity.pharamcy.main;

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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.User;
import com.obrelia.ekshefly.presenter.presenterImpl.mainPresenterImpl;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.obrelia.ekshefly.service.UserSessionService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.obrelia.ekshefly.utilities.StatusUtil;
import com.obrelia.ekshefly.view.activity.news.NewsActivity;
import com.obrelia.ekshefly.view.activity.pharamcy.requests.PharmacyRequestsActivity;
import com.obrelia.ekshefly.view.activity.user.profile.UserProfileActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class MainActivityPharamcy extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    CircleImageView currentUserImageMain;
    ImageView navigationBarImg;
    DrawerLayout drawer;
    mainPresenterImpl mainPresenter;
    CircleImageView currentUserImageNav;
    TextView currentUsernameTextViewNav;
    TextView currentUserRoleTextViewNav;
    ConstraintLayout requestConstraintLayout;
    ConstraintLayout oldRequestConstraintLayout;
    ConstraintLayout addNewsConstraintLayout;
    User currentUser;
    //----ACTIVITY Methods-----
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound first so that displayUser, reached from initIntentData, does not call
        // setText on null fields.
        initComponent();
        initIntentData();
    }

    public void initComponent() {
        setContentView(R.layout.activity_main_pharamcy);
        drawer = (DrawerLayout) findViewById(R.id.activity_main_pharamcy);
        // The toggle gets no toolbar, so it adds no drawer icon; the drawer is opened by the click
        // listener on navigationBarImg instead.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Name, role and avatar views live inside the NavigationView's first header view, so they
        // are looked up there and not in the activity layout.
        ConstraintLayout header = (ConstraintLayout) navigationView.getHeaderView(0);
        currentUsernameTextViewNav = header.findViewById(R.id.current_user_name);
        currentUserRoleTextViewNav = header.findViewById(R.id.current_user_role_text);
        currentUserImageNav = header.findViewById(R.id.current_user_image);
        currentUserImageMain = findViewById(R.id.main_user_image);
        navigationBarImg = findViewById(R.id.main_menu_navigation_image);
        mainPresenter = new mainPresenterImpl();
        navigationBarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(GravityCompat.START);
            }
        });
        requestConstraintLayout = (ConstraintLayout) findViewById(R.id.main_pharamcy_requests_button);
        requestConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openReqeustsActivity(view);
            }
        });
        oldRequestConstraintLayout = (ConstraintLayout) findViewById(R.id.main_pharamacy_order_requests_button);
        oldRequestConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHistoryReqeustsActivity(view);
            }
        });

        addNewsConstraintLayout = (ConstraintLayout) findViewById(R.id.main_pharamcy_add_news);
        addNewsConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNewsActivity(view);
            }
        });
    }

    private void initIntentData() {
        // The user comes from a static session field, not from the intent; with no logged-in user
        // the activity closes before any view is filled.
        currentUser = UserSessionService.user;
        if (currentUser == null) {
            finish();
            return;
        }
        displayUser();
    }

    //-----Display Methods---------
    public void displayUser() {
        currentUsernameTextViewNav.setText(currentUser.getName());
        String role = StatusUtil.getRole(getResources(), currentUser);
        currentUserRoleTextViewNav.setText(role);
        // One thumbnail URL feeds both avatars: the media base M plus the user's image path p
        // gives M + p + "?thumb=true". If loading fails, Picasso shows sign_person.
        String Url = new ApiService().getMediaUrl()+currentUser.getImageUrl()+"?thumb=true";
        Picasso.get()
                .load(Url)
                .error(R.drawable.sign_person)
                .into(currentUserImageNav);
        Picasso.get()
                .load(Url).error(R.drawable.sign_person)
                .into(currentUserImageMain);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is closed does it ask for
        // confirmation to exit instead of finishing at once.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.activity_main_pharamcy);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            ActivitiesUtilities.showExitComfirmDialog(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action; every other id goes to the superclass.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The checks are separate ifs, but an item has a single id, so at most one branch runs.
        // The drawer is then closed in every case, logout included, and returning true marks the
        // item as handled.
        int id = item.getItemId();
        if (id == R.id.nav_current_requests) {
            openReqeustsActivity(null);
        }
        if (id == R.id.nav_history_requests) {
            openHistoryReqeustsActivity(null);
        }

        if (id == R.id.nav_add_news) {
            openNewsActivity(null);
        }
        if (id == R.id.nav_logout) {
            UserSessionService.logout(this);
        }
        if (id == R.id.nav_support) {
            ActivitiesUtilities.callSupport(this);
        }
        if (id == R.id.nav_profile){openUserProfileActivity(null);}
        if (id == R.id.nav_share) {
            ActivitiesUtilities.ShareMyApp(this);
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.activity_main_pharamcy);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void openReqeustsActivity(View view) {
        Intent intent = new Intent(this, PharmacyRequestsActivity.class);
        // true makes PharmacyRequestsActivity load current requests; openHistoryReqeustsActivity
        // passes false for the history list. The view argument is unused, so the drawer passes
        // null.
        intent.putExtra("isCurrentRequest", true);
        startActivity(intent);
    }

    public void openHistoryReqeustsActivity(View view) {
        Intent intent = new Intent(this, PharmacyRequestsActivity.class);
        intent.putExtra("isCurrentRequest", false);
        startActivity(intent);
    }
    public void openNewsActivity(View view) {
        Intent intent = new Intent(this, NewsActivity.class);
        startActivity(intent);
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // LocaleHelper wraps the base context so that resources resolve in the app's chosen
        // language.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared after recreate() returns. If it stayed set, the rebuilt instance
        // would find it set in its own onResume and recreate again.
        if (UserSessionService.reloadUser) {
            recreate();
            UserSessionService.reloadUser = false;
        }
    }

    public void openUserProfileActivity(View view) {
        Intent intent = new Intent(this, UserProfileActivity.class);
        startActivity(intent);
    }
}
