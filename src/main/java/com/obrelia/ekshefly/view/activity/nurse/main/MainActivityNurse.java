/*
 * Home screen for a logged-in nurse. onCreate first wires the drawer, the dashboard tiles and the
 * drawer menu, then reads the user from UserSessionService.user and shows the name, role and
 * thumbnail in the drawer header and the main avatar; with no user the activity finishes. Tiles
 * and drawer items call the same open* methods, so the current and history request lists are the
 * same NurseRequestsActivity, told apart only by the "isCurrentRequest" extra. onResume rebuilds
 * the whole screen when UserSessionService.reloadUser is set, and attachBaseContext passes the
 * context through LocaleHelper.
 */
package com.obrelia.ekshefly.view.activity.nurse.main;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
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
import com.obrelia.ekshefly.view.activity.nurse.requests.NurseRequestsActivity;
import com.obrelia.ekshefly.view.activity.user.profile.UserProfileActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class MainActivityNurse extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Root drawer of the layout, opened from navigationBarImg and closed by back presses and
     * drawer item selection.
     */
    DrawerLayout drawer;
    mainPresenterImpl mainPresenter;

    ImageView navigationBarImg;
    CircleImageView currentUserImageNav, currentUserImageMain;
    TextView currentUsernameTextViewNav, currentUserRoleTextViewNav;
    User currentUser;

    /**
     * Dashboard tiles for current requests, past requests and adding news; each opens the same
     * screen as its matching drawer item.
     */
    ConstraintLayout requestConstraintLayout,oldRequestConstraintLayout,addNewsConstraintLayout;


    /**
     * initComponent must run before initIntentData, because displayUser writes into the views that
     * initComponent looks up.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_nurse);
        initComponent();
        initIntentData();

    }

    public void initComponent() {
        drawer = (DrawerLayout) findViewById(R.id.activity_main_nurse);
        // No toolbar is passed, so the toggle gives no hamburger button; the drawer is opened by
        // the click listener on navigationBarImg instead.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, this.drawer, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        this.drawer.addDrawerListener(toggle);
        toggle.syncState();


        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The user widgets live in the NavigationView's first header view, so they are found
        // through that header rather than through the activity.
        ConstraintLayout headerLayout = (ConstraintLayout) navigationView.getHeaderView(0);
        this.currentUsernameTextViewNav = (TextView) headerLayout.findViewById(R.id.current_user_name);
        this.currentUserRoleTextViewNav = (TextView) headerLayout.findViewById(R.id.current_user_role_text);
        this.currentUserImageNav = (CircleImageView) headerLayout.findViewById(R.id.current_user_image);

        this.currentUserImageMain = (CircleImageView) findViewById(R.id.main_user_image);

        this.navigationBarImg = (ImageView) findViewById(R.id.main_menu_navigation_image);

        mainPresenter = new mainPresenterImpl();
        navigationBarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(Gravity.START);
            }
        });

        this.requestConstraintLayout = (ConstraintLayout) findViewById(R.id.main_doctor_requests_button);
        // The lambdas pass the tapped view, but the open* methods ignore it, which is why the
        // drawer handler can call them with null.
        requestConstraintLayout.setOnClickListener(view -> openReqeustsActivity(view));

        this.oldRequestConstraintLayout = (ConstraintLayout) findViewById(R.id.main_doctor_order_requests_button);
        oldRequestConstraintLayout.setOnClickListener(view -> openHistoryReqeustsActivity(view));

        this.addNewsConstraintLayout = (ConstraintLayout) findViewById(R.id.main_doctor_add_news);
        addNewsConstraintLayout.setOnClickListener(view -> openNewsActivity(view));


    }

    /**
     * Takes the user from the static session instead of the intent; returning right after finish()
     * keeps displayUser from dereferencing a null user.
     */
    private void initIntentData() {
        this.currentUser = UserSessionService.user;
        if (currentUser == null) {
            finish();
            return;
        }
        displayUser();
    }

    public void displayUser() {
        currentUsernameTextViewNav.setText(currentUser.getName());
        String role = StatusUtil.getRole(getResources(), currentUser);
        currentUserRoleTextViewNav.setText(role);
        // Thumbnail URL is the media base URL, then the user's image path, then the "?thumb=true"
        // query; both avatars load the same URL and fall back to sign_person if loading fails.
        String imageUrl = new ApiService().getMediaUrl() + currentUser.getImageUrl() + "?thumb=true";
        Picasso.get().load(imageUrl).error(R.drawable.sign_person).into(currentUserImageNav);
        Picasso.get().load(imageUrl).error(R.drawable.sign_person).into(currentUserImageMain);
    }

    /**
     * Back first closes an open drawer; only when it is already closed does it ask for
     * confirmation before leaving, instead of finishing right away.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.activity_main_nurse);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            ActivitiesUtilities.showExitComfirmDialog(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * The settings item is consumed with no action; any other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each id check is a separate if, but the ids differ, so at most one branch runs; the drawer
     * is then closed, and returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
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

        if (id == R.id.nav_support) {
            ActivitiesUtilities.callSupport(this);
        }
        if (id == R.id.nav_logout) {
            UserSessionService.logout(this);
        }
        if (id == R.id.nav_profile) {
            openUserProfileActivity(null);
        }
        if (id == R.id.nav_share) {
            ActivitiesUtilities.ShareMyApp(this);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.activity_main_nurse);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Sends true so NurseRequestsActivity loads current requests; that activity reads the extra
     * with a default of false.
     */
    public void openReqeustsActivity(View view) {
        Intent intent = new Intent(this, NurseRequestsActivity.class);
        intent.putExtra("isCurrentRequest", true);
        startActivity(intent);
    }

    /**
     * Same target as openReqeustsActivity, but false selects the history list.
     */
    public void openHistoryReqeustsActivity(View view) {
        Intent intent = new Intent(this, NurseRequestsActivity.class);
        intent.putExtra("isCurrentRequest", false);
        startActivity(intent);
    }

    public void openNewsActivity(View view) {
        Intent intent = new Intent(this, NewsActivity.class);
        startActivity(intent);
    }

    public void openUserProfileActivity(View view) {
        Intent intent=new Intent(this, UserProfileActivity.class);
        startActivity(intent);
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * recreate() only schedules a rebuild and this method keeps running, so the flag is cleared
     * before the new instance's onResume and the screen is not recreated again in a loop.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (UserSessionService.reloadUser) {
            recreate();
            UserSessionService.reloadUser = false;
        }
    }
}
