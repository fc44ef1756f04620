package com.obrelia.ekshefly.jobs;

import android.view.View;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.view.activity.splash.SplashActivity;
import com.obrelia.ekshefly.view.activity.start.StartActivity;
import com.obrelia.ekshefly.view.activity.update.UpdateActivity;
import com.obrelia.ekshefly.view.activity.welcome.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static com.obrelia.ekshefly.AppRun.fresh;
import static com.obrelia.ekshefly.AppRun.next;
import static com.obrelia.ekshefly.AppRun.server;
import static com.obrelia.ekshefly.AppRun.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 1 and 2: the launch and version gate, the first-run welcome. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        fresh();
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.versionCode");
        System.clearProperty("stub.mustUpdate");
    }

    @Test
    public void firstRunWelcomesThenSignInFollows() {
        start(SplashActivity.class);
        WelcomeActivity welcome = next();
        welcome.findViewById(R.id.welcome_loginBtn).performClick();
        StartActivity signUp = next();
        assertTrue(signUp.getIntent().getBooleanExtra("fromWelcome", false));

        start(SplashActivity.class);
        assertEquals(StartActivity.class, next().getClass());
    }

    @Test
    public void higherServerVersionOpensUpdate() {
        System.setProperty("stub.versionCode", "2");
        start(SplashActivity.class);
        UpdateActivity update = next();
        assertEquals(View.VISIBLE, update.findViewById(R.id.not_button).getVisibility());
        update.findViewById(R.id.not_button).performClick();
        assertEquals(StartActivity.class, next().getClass());

        System.setProperty("stub.mustUpdate", "true");
        start(SplashActivity.class);
        UpdateActivity mandatory = next();
        assertEquals(View.GONE, mandatory.findViewById(R.id.not_button).getVisibility());
    }

    @Test
    public void serverDownShowsRefreshCardUntilItAnswers() throws InterruptedException {
        int port = server.port();
        server.stop();
        // The splash retries on the main thread while the server is down, so it comes back from here.
        Thread restart = new Thread(() -> {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException ignored) {
            }
            server = StubServer.start(port);
        });
        restart.start();
        SplashActivity splash = start(SplashActivity.class);
        assertEquals(WelcomeActivity.class, next().getClass());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.no_data_card).getVisibility());
        restart.join();
    }
}
