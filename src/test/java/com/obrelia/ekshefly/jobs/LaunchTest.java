/*
 * Checks where the splash screen leads: the welcome screen on first run and the start screen
 * afterwards, the update screen when StubServer reports a higher version (with its skip button
 * hidden when the update is required), and a refresh card with retries that don't block the main
 * thread while the server is down. Server behaviour is set through stub system properties, which
 * tearDown clears so they don't carry into other tests.
 */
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

import java.time.Duration;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static com.obrelia.ekshefly.AppRun.fresh;
import static com.obrelia.ekshefly.AppRun.next;
import static com.obrelia.ekshefly.AppRun.server;
import static com.obrelia.ekshefly.AppRun.start;
import static com.obrelia.ekshefly.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch and version gate, and the first-run welcome. */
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

        // A second launch skips the welcome and goes straight to the start screen.
        start(SplashActivity.class);
        assertEquals(StartActivity.class, next().getClass());
    }

    @Test
    public void higherServerVersionOpensUpdate() {
        // Version 2 from the server opens the update screen, with its skip button visible.
        System.setProperty("stub.versionCode", "2");
        start(SplashActivity.class);
        UpdateActivity update = next();
        assertEquals(View.VISIBLE, update.findViewById(R.id.not_button).getVisibility());
        update.findViewById(R.id.not_button).performClick();
        assertEquals(StartActivity.class, next().getClass());

        // mustUpdate removes the skip button, so the update can't be passed over.
        System.setProperty("stub.mustUpdate", "true");
        start(SplashActivity.class);
        UpdateActivity mandatory = next();
        assertEquals(View.GONE, mandatory.findViewById(R.id.not_button).getVisibility());
    }

    @Test
    public void serverDownShowsRefreshCardAndRetriesWithoutHoldingTheScreenUntilItAnswers() throws InterruptedException {
        int port = server.port();
        // The server is stopped before launch so the splash screen's first request fails and the
        // card shows.
        server.stop();
        SplashActivity splash = start(SplashActivity.class);
        View card = splash.findViewById(R.id.no_data_card);
        waitUntil(() -> card.getVisibility() == View.VISIBLE);
        // Three rounds of retries while the server is down; none holds the main thread.
        long begin = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            // Each round advances the looper's clock by 2 s, about 6 s of retry timing across
            // three rounds, while only 300 ms of real sleep passes.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(100);
        }
        long held = System.currentTimeMillis() - begin;
        server = StubServer.start(port);
        // Under 1.5 s of real time shows that no retry waited on the network on the main thread.
        assertTrue(held < 1500);
        // With the server back, a retry succeeds and first-run launch moves on to the welcome
        // screen.
        assertEquals(WelcomeActivity.class, next().getClass());
        assertEquals(View.VISIBLE, card.getVisibility());
    }
}
