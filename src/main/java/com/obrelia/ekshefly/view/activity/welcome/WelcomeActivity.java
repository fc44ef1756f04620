/*
 * Shows a welcome screen with one button. Tapping it records in SharedPref that the first launch
 * is over, closes this screen and opens StartActivity with a "fromWelcome" flag and a slide
 * transition. onCreate inflates the layout, then init and action run in that order, because the
 * listener is set on the field that init fills.
 */
package com.obrelia.ekshefly.view.activity.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.obrelia.ekshefly.utilities.PrefsStringsKeys;
import com.obrelia.ekshefly.utilities.SharedPref;
import com.obrelia.ekshefly.view.activity.start.StartActivity;

public class WelcomeActivity extends AppCompatActivity {

    Button loginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        init();
        action();
    }



    private void init() {
        loginBtn = findViewById(R.id.welcome_loginBtn);
    }

    private void action() {
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SharedPref(WelcomeActivity.this).saveFirstTime(PrefsStringsKeys.firstTime, false);
                // finish only marks this activity to close, so the new activity still starts, and
                // this screen is left off the back stack.
                finish();
                Intent intent = new Intent(WelcomeActivity.this, StartActivity.class);
                intent.putExtra("fromWelcome", true);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context goes through LocaleHelper.onAttach before any resources are loaded, so
        // the layout uses the configuration that helper returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }


}
