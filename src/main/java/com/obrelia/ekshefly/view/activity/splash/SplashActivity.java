/*
 * Starts the app by comparing the installed version with the current version fetched from the
 * server, with the locale fixed to "ar". If the installed versionCode is lower, the response from
 * getCurrentAppVersion leads to UpdateActivity. If the version is current or the body is empty,
 * control passes to SplashPresenterImpl.GetStart. A failed request shows the refresh card and
 * retries. Connectivity callbacks, registered in onResume, show or hide the same card.
 */
package com.obrelia.ekshefly.view.activity.splash;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.AppVersion;
import com.obrelia.ekshefly.presenter.presenterImpl.SplashPresenterImpl;
import com.obrelia.ekshefly.retrofit.serviceImpl.AppVersionService;
import com.obrelia.ekshefly.utilities.ConnectivityReceiver;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.obrelia.ekshefly.utilities.MyApplication;
import com.obrelia.ekshefly.view.activity.update.UpdateActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    /**
     * Field initializers run before attachBaseContext, so the code is already set when the context
     * is wrapped and again when onCreate applies it.
     */
    private String mLanguageCode = "ar";
    AppVersionService appVersionService = new AppVersionService();
    ImageView splashView;
    CardView refreshCardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocaleHelper.setLocale(this, mLanguageCode);
        setContentView(R.layout.activity_splash);
        init();
        // init must run before the request, because the failure callback uses refreshCardView.
        getCurrentAppVersion();
    }


    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(LocaleHelper.onAttach(base, mLanguageCode));

    }


    private void init() {
        splashView = findViewById(R.id.department_image_element);
        refreshCardView = findViewById(R.id.no_data_card);
    }

    public void checkLastVersion(AppVersion appVersion) {
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode = pInfo.versionCode;

            // With an installed code of 5 and a server code of 6, the update screen opens and
            // receives the server's mustUpdate flag; a code of 6 or more continues startup.
            // finish() removes the splash screen from the back stack.
            if (versionCode < appVersion.getCode()) {
                Intent intent = new Intent(SplashActivity.this, UpdateActivity.class);
                intent.putExtra("mustUpdate", appVersion.isMustUpdate());
                startActivity(intent);
                finish();
            } else {
                SplashPresenterImpl presenter = new SplashPresenterImpl();
                presenter.GetStart(this);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
    }

    public void getCurrentAppVersion() {

        Call<AppVersion> call = appVersionService.getCurrent();
        call.enqueue(new Callback<AppVersion>() {
            @Override
            public void onResponse(Call<AppVersion> call, Response<AppVersion> response) {
                if (response != null) {
                    AppVersion appVersion = response.body();
                    // Retrofit gives a null body for error responses, so a server error does not
                    // block startup; the app proceeds as if it were up to date.
                    if (appVersion != null) {
                        checkLastVersion(appVersion);
                    } else {
                        SplashPresenterImpl presenter = new SplashPresenterImpl();
                        presenter.GetStart(SplashActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<AppVersion> call, Throwable t) {
                // The retry has no limit; it repeats every 2000 ms until a response arrives. The
                // wait is posted, so the main thread is not held during it.
                refreshCardView.setVisibility(View.VISIBLE);

                new Handler().postDelayed(() -> getCurrentAppVersion(), 2000);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);

    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showOffline(isConnected);
    }

    private void showOffline(boolean isConnected) {
        // The card doubles as the offline indicator: it is hidden when connected and shown
        // otherwise.
        if (isConnected) {
            refreshCardView.setVisibility(View.GONE);
        } else {
            refreshCardView.setVisibility(View.VISIBLE);
        }
    }
}
