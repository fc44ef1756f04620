/*
 * Asks the user to update the app. The update button opens the store listing, while "not now" and
 * Back go on to StartActivity. The mustUpdate extra, set by the splash screen, hides "not now".
 * With mustUpdate set, Back leaves this screen normally instead of continuing to login. The locale
 * is fixed to "ar".
 */
package com.obrelia.ekshefly.view.activity.update;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.retrofit.serviceImpl.AppVersionService;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.obrelia.ekshefly.view.activity.start.StartActivity;

public class UpdateActivity extends AppCompatActivity {
    private String mLanguageCode = "ar";
    ImageView splashView;
    Button updateButton, notNowButton;
    AppVersionService appVersionService = new AppVersionService();
    boolean mustUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocaleHelper.setLocale(this, mLanguageCode);
        setContentView(R.layout.activity_update);

        // initIntent must come first, because init reads mustUpdate to decide whether to hide the
        // "not now" button.
        initIntent();
        init();
    }

    public void initIntent() {

        // A missing extra defaults to false, which makes the update optional.
        mustUpdate = getIntent().getBooleanExtra("mustUpdate",false);


    }


    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(LocaleHelper.onAttach(base, mLanguageCode));

    }


    private void init() {
        splashView = findViewById(R.id.department_image_element);
        updateButton = findViewById(R.id.update_button);
        notNowButton = findViewById(R.id.not_button);

        if(mustUpdate){
            notNowButton.setVisibility(View.GONE);
        }


        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGooglePlay();
            }
        });

        notNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToLogin();
            }
        });


    }


    public void backToLogin() {
        // Finishing before starting StartActivity keeps this screen off the back stack; the slide
        // animation replaces the default transition.
        finish();
        Intent goAuth = new Intent(this, StartActivity.class);

        startActivity(goAuth);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    public void openGooglePlay() {
        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        try {
            // The market scheme is handled by an installed store app; with none,
            // ActivityNotFoundException triggers the web listing in a browser.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }


    @Override
    public void onBackPressed() {
       // With a required update, Back uses the default behaviour and closes this screen without
       // opening login; otherwise Back acts like "not now".
       if(mustUpdate){
           super.onBackPressed();
       }else{
           backToLogin();
       }
    }
}
