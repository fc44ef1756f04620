package com.obrelia.ekshefly;

import android.app.Activity;
import android.content.Intent;

import com.obrelia.ekshefly.view.activity.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test): `mvn -B -q test -Dtest=AppStart` starts the server stand-in, launches
 * SplashActivity as Android does, follows the screens the app opens until one waits for the user,
 * and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() {
        AppRun.fresh();
        Activity screen = AppRun.start(SplashActivity.class);
        while (true) {
            Intent[] next = new Intent[1];
            try {
                long end = System.currentTimeMillis() + 6000;
                AppRun.waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                        || System.currentTimeMillis() > end);
            } catch (AssertionError e) {
                break;
            }
            if (next[0] == null || next[0].getComponent() == null) {
                break;
            }
            screen = AppRun.start(next[0]);
        }
        System.out.println("== " + screen.getClass().getName() + "\n" + AppRun.texts(screen));
    }
}
