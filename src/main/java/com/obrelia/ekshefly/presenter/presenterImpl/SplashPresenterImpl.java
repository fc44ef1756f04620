/*
 * Holds the splash screen for about three seconds on a background thread, then posts back to the
 * presenter's handler thread to pick the next screen. A first-time flag read from shared
 * preferences sends the user to the welcome screen; otherwise the user goes to the start screen.
 * Both use the same slide transition, and the splash activity is finished either way.
 */
package com.obrelia.ekshefly.presenter.presenterImpl;

import android.content.Intent;
import android.os.Handler;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.presenter.presenter.SplashPresenter;
import com.obrelia.ekshefly.utilities.PrefsStringsKeys;
import com.obrelia.ekshefly.utilities.SharedPref;
import com.obrelia.ekshefly.view.activity.splash.SplashActivity;
import com.obrelia.ekshefly.view.activity.start.StartActivity;
import com.obrelia.ekshefly.view.activity.welcome.WelcomeActivity;

public class SplashPresenterImpl implements SplashPresenter {

    SplashActivity activity;
    /**
     * Bound to the looper of the thread that constructs the presenter, so that thread needs a
     * looper, and the posted navigation runs on it.
     */
    private Handler handler = new Handler();
    private int status = 0;

    @Override
    public void GetStart(final SplashActivity activity) {

        this.activity = activity;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the thread is interrupted, the wait ends early and navigation still goes
                    // ahead.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Control where to forward to ...

                        SharedPref sharedPref=new SharedPref(activity);
                       boolean firtTime =sharedPref.getFirstTime(PrefsStringsKeys.firstTime);

                       activity.finish();

                        if (firtTime) {
                            activity.startActivity(new Intent(activity, WelcomeActivity.class));
                            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        } else {
                            activity.startActivity(new Intent(activity, StartActivity.class));
                            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    }

                });
            }
        });

        thread.start();
    }
}
