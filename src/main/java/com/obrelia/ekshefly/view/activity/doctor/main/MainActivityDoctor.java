/*
 * Runs the doctor's home screen: it lays out a navigation drawer and a set of tiles, fills the
 * drawer header and main avatar from the signed-in user held in UserSessionService, and sends each
 * tile and drawer item to another screen. Current and past requests both open
 * DoctorRequestsActivity and differ only by the boolean extra "isCurrentRequest", while the
 * reservation tile opens a dialog fragment instead of an activity. onCreate must build the views
 * before the user is read, because displayUser writes into them. When
 * UserSessionService.reloadUser is set, the next resume rebuilds the whole activity so that
 * changed profile data and language show up.
 */
package com.obrelia.ekshefly.view.activity.doctor.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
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
import com.obrelia.ekshefly.view.activity.doctor.requests.DoctorRequestsActivity;
import com.obrelia.ekshefly.view.activity.news.NewsActivity;
import com.obrelia.ekshefly.view.activity.user.main.ReservationItemsFragment;
import com.obrelia.ekshefly.view.activity.user.profile.UserProfileActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class MainActivityDoctor extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawer;
    /**
     * Both avatars get the same image: one in the drawer header and one on the main screen.
     */
    CircleImageView currentUserImageNav, currentUserImageMain;
    TextView currentUsernameTextViewNav, currentUserRoleTextViewNav;
    /**
     * The four home tiles; each click calls the same open method that the matching drawer item
     * uses, where such an item exists.
     */
    ConstraintLayout requestConstraintLayout , oldRequestConstraintLayout , addNewsConstraintLayout ,
    reservationConstraintLayout;
    ImageView navigationBarImg;

    /**
     * Snapshot of the session user taken once in onCreate; it changes only when the activity is
     * recreated from onResume.
     */
    User currentUser;

    mainPresenterImpl mainPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initComponent();
        initIntentData();
    }

    public void initComponent() {
        setContentView(R.layout.activity_main_doctor);

        // The root layout is the DrawerLayout itself, found by the layout's own id; onBackPressed
        // and onNavigationItemSelected look it up again by that same id.
        drawer =  (DrawerLayout) findViewById(R.id.activity_main_doctor);
        // No toolbar is passed, so the toggle draws no menu icon and only tracks drawer state; the
        // image button below opens the drawer.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The header views live inside the NavigationView's first header, so they have to be found
        // through it and not through the activity.
        ConstraintLayout headerLayout = (ConstraintLayout) navigationView.getHeaderView(0);
        currentUsernameTextViewNav = (TextView) headerLayout.findViewById(R.id.current_user_name);
        currentUserRoleTextViewNav = (TextView) headerLayout.findViewById(R.id.current_user_role_text);
        currentUserImageNav = (CircleImageView) headerLayout.findViewById(R.id.current_user_image);
        currentUserImageMain = (CircleImageView) findViewById(R.id.main_user_image);

        navigationBarImg = (ImageView) findViewById(R.id.main_menu_navigation_image);
        mainPresenter = new mainPresenterImpl();

        navigationBarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(Gravity.START);
            }
        });
        requestConstraintLayout = (ConstraintLayout) findViewById(R.id.main_doctor_requests_button);
        requestConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openReqeustsActivity(view);
            }
        });
        oldRequestConstraintLayout = (ConstraintLayout) findViewById(R.id.main_doctor_order_requests_button);
        oldRequestConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHistoryReqeustsActivity(view);
            }
        });
        addNewsConstraintLayout = (ConstraintLayout) findViewById(R.id.main_doctor_add_news);
        addNewsConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNewsActivity(view);
            }
        });
        reservationConstraintLayout = (ConstraintLayout) findViewById(R.id.main_doctor_reservation);
        reservationConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDepartmentActivity(view);
            }
        });
    }

    private void initIntentData() {
        currentUser = UserSessionService.user;
        // finish() only schedules the close and does not return, so displayUser still runs; its
        // own null check is what keeps it from reading a missing user.
        if(currentUser == null){
            finish();
        }
        displayUser();
    }

    public void displayUser(){
        if(currentUser != null) {
            currentUsernameTextViewNav.setText(currentUser.getName());
            // The role label is read from resources, so it follows the language set in
            // attachBaseContext.
            String role = StatusUtil.getRole(getResources() , currentUser);
            currentUserRoleTextViewNav.setText(role);
            // The image URL is the media base plus the user's image path with "?thumb=true"
            // appended; both avatars load it and show sign_person if loading fails.
            String imageUrl = new ApiService().getMediaUrl() + currentUser.getImageUrl() + "?thumb=true";
            Picasso.get().load(imageUrl)
                    .error(R.drawable.sign_person)
                    .into(currentUserImageNav);
            Picasso.get().load(imageUrl)
                    .error(R.drawable.sign_person)
                    .into(currentUserImageMain);
        }
    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.activity_main_doctor);
        // A back press first closes an open drawer; with the drawer closed it shows a confirm
        // dialog instead of leaving at once.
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

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action, so the framework does not handle it
            // any further.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each id is tested in its own if rather than an else chain; one item matches at most one
        // branch, and any other item only closes the drawer.
        int id = item.getItemId();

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

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.activity_main_doctor);
        // The drawer closes after every selection, logout included, and returning true marks the
        // item as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void openReqeustsActivity(View view){
        Intent requestIntent = new Intent(this , DoctorRequestsActivity.class);
        // DoctorRequestsActivity reads this key with a default of false, so a misspelled key would
        // quietly show the history list.
        requestIntent.putExtra("isCurrentRequest" , true);
        startActivity(requestIntent);
    }
    public void openHistoryReqeustsActivity(View view){
        Intent requestIntent = new Intent(this , DoctorRequestsActivity.class);
        requestIntent.putExtra("isCurrentRequest" , false);
        startActivity(requestIntent);
    }

    public void openNewsActivity(View view){
        Intent newsIntent = new Intent(this , NewsActivity.class);
        startActivity(newsIntent);
    }

    /**
     * The reservation tile opens the reservation items dialog and not an activity; the view
     * argument is ignored.
     */
    public void openDepartmentActivity(View view){
        openReservationItemsDialog();
    }


    public void openReservationItemsDialog(){

        FragmentManager fm = getSupportFragmentManager();
        ReservationItemsFragment dialogFragment = ReservationItemsFragment.newInstance();
        // Shown on the support fragment manager with the tag "Confirmation Fragment";
        // setCancelable(true) lets a back press or an outside touch dismiss it.
        dialogFragment.show(fm, "Confirmation Fragment");
        dialogFragment.setCancelable(true);

    }

    public void openUserProfileActivity(View view){
        Intent profileIntent = new Intent(this , UserProfileActivity.class);
        startActivity(profileIntent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper before anything is inflated, so strings and
        // layouts resolve in the chosen language.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // recreate() only schedules the rebuild, so the flag is cleared in this same call; that is
        // what stops the new instance's onResume from recreating again and again.
        if(UserSessionService.reloadUser){
            recreate();
            UserSessionService.reloadUser = false;
        }
    }
}
