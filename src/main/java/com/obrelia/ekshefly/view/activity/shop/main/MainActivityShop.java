/*
 * Shows the home screen for a signed-in user. A navigation drawer header and a main avatar display
 * the session user's name, role and thumbnail, and the screen links to the news and profile
 * screens. onCreate builds the views before reading the user from UserSessionService, so the
 * header widgets exist when displayUser fills them; with no session user the activity finishes.
 * Drawer items dispatch to support, share, logout, news and profile actions, then close the
 * drawer. onResume recreates the activity while UserSessionService.reloadUser is set, so changed
 * user data is shown again.
 */
package com.obrelia.ekshefly.view.activity.shop.main;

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
import com.obrelia.ekshefly.view.activity.user.profile.UserProfileActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class MainActivityShop extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawer;
    CircleImageView currentUserImageNav, currentUserImageMain;
    ImageView navigationBarImg;
    mainPresenterImpl mainPresenter;
    TextView currentUsernameTextViewNav, currentUserRoleTextViewNav;
    ConstraintLayout addNewsConstraintLayout;
    User currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initComponent must come first, because displayUser writes into the header views that
        // initComponent looks up.
        initComponent();
        initIntentData();
    }

    public void initComponent() {

        setContentView(R.layout.activity_main_shop);

        drawer = findViewById(R.id.activity_main_shop);
        // No toolbar is passed, so the toggle shows no hamburger icon; the drawer is opened from
        // navigationBarImg's click listener instead.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();


        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The name, role and avatar widgets live in the NavigationView's first header, not in the
        // activity layout, so they are looked up on that header; the cast requires the header root
        // to be a ConstraintLayout.
        ConstraintLayout headerLayout = (ConstraintLayout) navigationView.getHeaderView(0);

        currentUsernameTextViewNav = headerLayout.findViewById(R.id.current_user_name);
        currentUserRoleTextViewNav = headerLayout.findViewById(R.id.current_user_role_text);
        currentUserImageNav = headerLayout.findViewById(R.id.current_user_image);
        currentUserImageMain = findViewById(R.id.main_user_image);

        navigationBarImg = findViewById(R.id.main_menu_navigation_image);

        mainPresenter = new mainPresenterImpl();
        navigationBarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(GravityCompat.START);
            }
        });

        addNewsConstraintLayout = (ConstraintLayout) findViewById(R.id.main_doctor_add_news);
        addNewsConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNewsActivity(view);
            }
        });

    }


    private void initIntentData() {
        currentUser = UserSessionService.user;
        // finish() does not end this method, so displayUser still runs; its null check keeps it
        // from touching the views.
        if (currentUser == null) {
            finish();
        }
        displayUser();
    }


    public void displayUser() {
        if (currentUser != null) {
            currentUsernameTextViewNav.setText(currentUser.getName());

            String role = StatusUtil.getRole(getResources(), currentUser);
            currentUserRoleTextViewNav.setText(role);


            // The thumbnail URL is the media base URL, then the user's image path, then
            // "?thumb=true"; an image path "a.png" becomes base + "a.png?thumb=true".
            String imageUrl = new ApiService().getMediaUrl() + currentUser.getImageUrl() + "?thumb=true";

            // The same URL is loaded into both avatars; if loading fails, each shows the
            // sign_person drawable.
            Picasso.get()
                    .load(imageUrl)
                    .error(R.drawable.sign_person)
                    .into(currentUserImageNav);


            Picasso.get()
                    .load(imageUrl)
                    .error(R.drawable.sign_person)
                    .into(currentUserImageMain);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.activity_main_shop);
        // Back first closes an open drawer; only a closed drawer leads to the exit confirmation
        // dialog rather than leaving directly.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed here without any action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // These are separate if checks rather than else-if; the ids differ, so at most one action
        // runs. Every path then closes the drawer and returns true, which marks the item as
        // handled.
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
            openUserProfileActivity();
        }


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.activity_main_shop);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The view argument is never read, which lets the drawer item call this with null.
     */
    public void openNewsActivity(View view) {
        Intent intent = new Intent(this, NewsActivity.class);
        startActivity(intent);
    }


    public void openUserProfileActivity() {
        Intent intent = new Intent(this, UserProfileActivity.class);
        startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by LocaleHelper, so resources load in the app's chosen
        // locale.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (UserSessionService.reloadUser) {
            // recreate() returns before the new instance is built, so the flag is still cleared
            // here and the new instance's onResume sees false and does not recreate again.
            recreate();
            UserSessionService.reloadUser = false;
        }
    }
}
