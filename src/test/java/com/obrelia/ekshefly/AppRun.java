package com.obrelia.ekshefly;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obrelia.ekshefly.service.UserSessionService;
import com.obrelia.ekshefly.utilities.PrefsStringsKeys;
import com.obrelia.ekshefly.utilities.SharedPref;
import com.obrelia.ekshefly.view.activity.start.StartActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host does: the server stand-in in this JVM (the app pointed at it through
 * app.baseUrl), the main looper driven until the app gets its answers, and each screen that the
 * app starts brought up the way Android would.
 */
public final class AppRun {
    public static StubServer server;

    /** The stand-in with its seed data, and no one signed in. */
    public static void fresh() {
        if (server == null) {
            server = StubServer.start(0);
            // Retrofit posts its callbacks to the main looper only on Android's VM.
            System.setProperty("java.vm.name", "Dalvik");
            System.setProperty("app.baseUrl", "http://127.0.0.1:" + server.port());
        }
        server.reset();
        relaunch();
    }

    /** As a new start of the app's process: no session in memory (the server keeps its data). */
    public static void relaunch() {
        UserSessionService.user = null;
        UserSessionService.accessToken = null;
    }

    /**
     * In a new start of the app with no saved account (as after a log out), signs in through the
     * form (password 123456); returns the account's home.
     */
    public static <T extends Activity> T signIn(String username) {
        relaunch();
        new SharedPref(RuntimeEnvironment.getApplication()).SaveLoginUser(PrefsStringsKeys.SAVED_USER, null);
        StartActivity start = start(StartActivity.class);
        ((EditText) start.findViewById(R.id.sign_in_username_text)).setText(username);
        ((EditText) start.findViewById(R.id.sign_in_password_text)).setText("123456");
        start.findViewById(R.id.sign_in_button).performClick();
        return next();
    }

    /** Drives the main looper (and its clock) until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; toast: " + ShadowToast.getTextOfLatestToast());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next intent the app starts an activity with, once it does. */
    public static Intent nextIntent() {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Brings up the screen the app starts next. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next() {
        return start(nextIntent());
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The texts of the screen's visible views, in layout order. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
