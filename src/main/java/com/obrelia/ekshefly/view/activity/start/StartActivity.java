/*
 * Hosts the authentication screens. When launched with "fromWelcome" true, it shows the sign-up
 * fragment. Otherwise it shows sign-in and tries an automatic login with the user saved in shared
 * preferences. Fragment swapping is left to StartPresenterImpl.
 */
package com.obrelia.ekshefly.view.activity.start;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.User;
import com.obrelia.ekshefly.presenter.presenterImpl.SignPresenterImpl;
import com.obrelia.ekshefly.presenter.presenterImpl.StartPresenterImpl;
import com.obrelia.ekshefly.utilities.LocaleHelper;
import com.obrelia.ekshefly.utilities.PrefsStringsKeys;
import com.obrelia.ekshefly.utilities.SharedPref;
import com.obrelia.ekshefly.view.fragment.SignIn.SignInFragment;
import com.obrelia.ekshefly.view.fragment.SignUp.SignUpFragment;

public class StartActivity extends AppCompatActivity {

    StartPresenterImpl startPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // ADJUST_PAN pans the window when the keyboard opens instead of resizing the layout, so
        // the focused field stays visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        init();
    }

    private void init() {

        startPresenter = new StartPresenterImpl(this);
        boolean fromWelcome = getIntent().getBooleanExtra("fromWelcome", false);
        if (fromWelcome) {
            startPresenter.replaceFragment(new SignUpFragment());
        } else {
            startPresenter.replaceFragment(new SignInFragment());
            // Sign-in is placed before the login attempt, so it is the screen shown while login
            // runs and when no user is saved.
            User currentUser = new SharedPref(this).getLoginUser(PrefsStringsKeys.SAVED_USER);
            if (currentUser != null) {
                SignPresenterImpl signPresenter = new SignPresenterImpl(this);
                signPresenter.login(currentUser, this);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by LocaleHelper so these screens use the chosen locale.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

}
