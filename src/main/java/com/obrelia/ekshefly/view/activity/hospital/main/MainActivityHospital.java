package com.obrelia.ekshefly.view.activity.hospital.main;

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
import com.obrelia.ekshefly.view.activity.hospital.requests.HospitalRequestsActivity;
import com.obrelia.ekshefly.view.activity.news.NewsActivity;
import com.obrelia.ekshefly.view.activity.user.profile.UserProfileActivity;
import com.obrelia.ekshefly.view.activity.user.reservation.DepartmentsActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Hospital home screen with four shortcut boxes and a side drawer that open the same screens; the
 * signed-in user comes from UserSessionService.user.
 */
public class MainActivityHospital extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {


    //متعلقات واجهة المستخدم
    CircleImageView currentUserImageMain, currentUserImageNav;
    ConstraintLayout requestConstraintLayout, oldRequestConstraintLayout, addNewsConstraintLayout, reservationConstraintLayout;
    TextView currentUsernameTextViewNav, currentUserRoleTextViewNav;
    ImageView navigationBarImg;
    DrawerLayout drawer;
    User currentUser;
    mainPresenterImpl mainPresenter;

    /**
     * initComponent must run before initIntentData, because displayUser writes into the header
     * views that initComponent looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initComponent();
        initIntentData();
    }

    //تهيئة عناصر الواجهة
    public void initComponent() {
        setContentView(R.layout.activity_main_hospital);
        drawer = findViewById(R.id.activity_main_doctor);
        // No toolbar is passed, so the toggle shows no hamburger icon; the drawer is opened from
        // navigationBarImg instead.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // خاص يقائمة الجنب التي تفتح عن طريق الضغط على الاعلام
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        //سودر صغير قائمة الجنب الاعلام و المعلومات
        ConstraintLayout headerLayout = (ConstraintLayout) navigationView.getHeaderView(0);
        currentUsernameTextViewNav = headerLayout.findViewById(R.id.current_user_name);
        currentUserRoleTextViewNav = headerLayout.findViewById(R.id.current_user_role_text);
        currentUserImageNav = headerLayout.findViewById(R.id.current_user_image);
        currentUserImageMain = findViewById(R.id.main_user_image);
        navigationBarImg = findViewById(R.id.main_menu_navigation_image);
        // بريزنتر
        mainPresenter = new mainPresenterImpl();
        //فتح قائمة الجنب عند الضغط عل صورة الاعلام
        navigationBarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(Gravity.START);
            }
        });
        // عند الضغط عل صندوق ( طلبات الحالية) تفتح صفحة طلبات الحالية
        requestConstraintLayout = findViewById(R.id.main_doctor_requests_button);
        requestConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openReqeustsActivity(view);
            }
        });
        // عند الضغط عل صندوق ( طلبات السابقة) تفتح صفحة طلبات السابقة
        oldRequestConstraintLayout = findViewById(R.id.main_doctor_order_requests_button);
        oldRequestConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHistoryReqeustsActivity(view);
            }
        });
        // عند الضغط عل صندوق ( اضافة الاخبار والعروض ) تفتح صفحة اضافة الاخبار والعروض
        addNewsConstraintLayout = findViewById(R.id.main_doctor_add_news);
        addNewsConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNewsActivity(view);
            }
        });
        // عند الضغط عل صندوق ( اضافة حجوز جديدة) تفتح صفحة اضافة حجوز جديدة
        reservationConstraintLayout = findViewById(R.id.main_doctor_reservation);
        reservationConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDepartmentActivity(view);
            }
        });
    }

    //استلام المستخدم الحالي من الجلسة
    private void initIntentData() {
        // finish() does not stop this method, so displayUser still runs; it checks for a null user
        // itself.
        currentUser = UserSessionService.user;
        if (currentUser == null) {
            finish();
        }
        displayUser();
    }

    //عرض معلومات المستخدم في اكتفيتي الطبيب
    public void displayUser() {
        if (currentUser != null) {
            currentUsernameTextViewNav.setText(currentUser.getName());
            String role = StatusUtil.getRole(getResources(), currentUser);
            currentUserRoleTextViewNav.setText(role);
            // The media base URL plus the user's image path, with "?thumb=true" added to ask for a
            // thumbnail. Both images share the URL, and sign_person is shown if loading fails.
            String imageUrl = (new ApiService().getMediaUrl()) + currentUser.getImageUrl() + "?thumb=true";
            Picasso.get().load(imageUrl).error(R.drawable.sign_person).into(currentUserImageNav);
            Picasso.get().load(imageUrl).error(R.drawable.sign_person).into(currentUserImageMain);
        }
    }

    //عند الضغط على الزر الرجوع
    //يقوم بوظفين تاليين ، أولاً عند فتح قائمة الجنب يغلق القائمة وحدها عند الضغط على زر الرجوع ، ثانيًا يفتح ماسدج قبل الخروج من التطبيق
    @Override
    public void onBackPressed() {
        // The first Back press only closes an open drawer. Only when the drawer is closed does it
        // ask to confirm leaving.
        DrawerLayout drawer = findViewById(R.id.activity_main_doctor);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            ActivitiesUtilities.showExitComfirmDialog(this);
        }

    }

    //تفعيل شريط التطبيق ( الكمبونينتات الفوقي مثل مث يمين )
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    //تعريف عمليات العناصر في شريط القوائم
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //تحديد عناصر line حسب القائمة
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // انقر عل الزر الطلبات الحالية
        if (id == R.id.nav_current_requests) {
            openReqeustsActivity(null);
        }
        // انقر عل الزر طلبات السابقة
        if (id == R.id.nav_history_requests) {
            openHistoryReqeustsActivity(null);
        }
        // // انقر عل الزر مع الدعم الفني
        if (id == R.id.nav_support) {
            ActivitiesUtilities.callSupport(this);
        }
        // انقر عل الزر اضافة الاخبار والعروض
        if (id == R.id.nav_add_news) {
            openNewsActivity(null);
        }

        // //انقر عل الزر مشاركة التطبيق
        if (id == R.id.nav_share) {
            ActivitiesUtilities.ShareMyApp(this);
        }
        // // انقر عل الزر تسجيل خروج
        if (id == R.id.nav_logout) {
            // The drawer is still closed after logout, because that step below runs for every
            // item.
            UserSessionService.logout(this);
        }
        // // انقر عل الزر الصفحة الشخصية للمستخدم
        if (id == R.id.nav_profile) {
            openUserProfileActivity(null);
        }
        //عند الضغط عل واحدة من عناصر لين قم بإغلاق قائمة الجنب
        DrawerLayout drawer = findViewById(R.id.activity_main_doctor);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * The view argument is never read, so the drawer items pass null. Both request screens are the
     * same activity; the "isCurrentRequest" extra picks current (true) or history (false). The key
     * must match what HospitalRequestsActivity reads.
     */
    public void openReqeustsActivity(View view) {// الصفحة طلبات حالية
        Intent intent = new Intent(this, HospitalRequestsActivity.class);
        intent.putExtra("isCurrentRequest", true);
        startActivity(intent);
    }

    public void openHistoryReqeustsActivity(View view) {
        Intent intent = new Intent(this, HospitalRequestsActivity.class);
        intent.putExtra("isCurrentRequest", false);
        startActivity(intent);
    }

    public void openNewsActivity(View view) {
        Intent intent = new Intent(this, NewsActivity.class);
        startActivity(intent);
    }

    public void openDepartmentActivity(View view) {// الحجوزات الجديدة
        Intent intent = new Intent(this, DepartmentsActivity.class);
        startActivity(intent);
    }

    public void openUserProfileActivity(View view) {// صفحة الشخصية للمستخدم
        Intent intent = new Intent(this, UserProfileActivity.class);
        startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper so this screen's resources resolve in the
        // language the app has chosen.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the session marks the user as changed, the screen is rebuilt to show the new data.
        // The flag is cleared here so the rebuilt instance's own onResume does not recreate again.
        if (UserSessionService.reloadUser) {
            recreate();
            UserSessionService.reloadUser = false;
        }
    }
}
