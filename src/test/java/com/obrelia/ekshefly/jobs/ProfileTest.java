/*
 * Robolectric tests of the user profile screen opened from the home drawer. One test edits the
 * name, phone, password and location, saves, and checks that both the drawer and a relaunched
 * session show the new values. The other checks the old-password rules. set and text write and
 * read fields by view id, and resumed drives onResume on a screen whose child has finished,
 * returning the recreated instance if the screen rebuilt itself.
 */
package com.obrelia.ekshefly.jobs;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.view.activity.start.StartActivity;
import com.obrelia.ekshefly.view.activity.user.location.LocationMapActivity;
import com.obrelia.ekshefly.view.activity.user.main.MainActivity;
import com.obrelia.ekshefly.view.activity.user.profile.UserProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import static com.obrelia.ekshefly.AppRun.fresh;
import static com.obrelia.ekshefly.AppRun.next;
import static com.obrelia.ekshefly.AppRun.relaunch;
import static com.obrelia.ekshefly.AppRun.signIn;
import static com.obrelia.ekshefly.AppRun.start;
import static com.obrelia.ekshefly.AppRun.texts;
import static com.obrelia.ekshefly.AppRun.waitUntil;
import static com.obrelia.ekshefly.jobs.AccountTest.drawer;
import static com.obrelia.ekshefly.jobs.AccountTest.openDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing one's own profile from the home's drawer. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() {
        fresh();
    }

    @Test
    public void savedProfileShowsOnTheHomeAndSurvivesTheNextLaunch() {
        MainActivity home = signIn("user");
        // drawer, shared with AccountTest, picks the profile entry from the home's navigation
        // drawer.
        drawer(home, R.id.nav_profile);
        UserProfileActivity profile = next();
        set(profile, R.id.user_profile_name_et, "محمد علي سالم");
        set(profile, R.id.user_profile_phone_et, "01099999999");
        set(profile, R.id.user_profile_old_password_et, "123456");
        set(profile, R.id.user_profile_password_et, "654321");
        profile.findViewById(R.id.user_profile_location_btn).performClick();
        LocationMapActivity map = next();
        // A click on the map fragment's view picks a spot before the address and governorate
        // fields are filled in.
        map.getSupportFragmentManager().findFragmentById(R.id.location_map).getView().performClick();
        set(map, R.id.location_address_et, "المهندسين - شارع جامعة الدول");
        set(map, R.id.location_governate_et, "الجيزة");
        map.findViewById(R.id.location_confirm_btn).performClick();
        // Confirming finishes the map at once, since nothing waits before this check.
        assertTrue(map.isFinishing());
        // The profile is resumed by hand so that it is back in front before saving, as it would be
        // after the map closes. Its return value is not used, so this step relies on the profile
        // keeping the same instance.
        resumed(profile);
        profile.findViewById(R.id.user_profile_save_btn).performClick();
        // Saving goes through the server, so the test polls until the profile closes.
        waitUntil(profile::isFinishing);

        // Home may have recreated itself while it was covered, and the returned instance is the
        // live one.
        home = resumed(home);
        openDrawer(home);
        // The new name must appear followed by a newline, and the whole text is used as the
        // failure message.
        assertTrue(texts(home), texts(home).contains("محمد علي سالم\n"));

        // After the relaunch, starting StartActivity must lead straight to the home, which shows
        // the saved session outlives the launch.
        relaunch();
        start(StartActivity.class);
        MainActivity again = next();
        drawer(again, R.id.nav_profile);
        UserProfileActivity saved = next();
        assertEquals("محمد علي سالم", text(saved, R.id.user_profile_name_et));
        assertEquals("01099999999", text(saved, R.id.user_profile_phone_et));
        // The address typed on the map screen must show in the profile's address text.
        assertEquals("المهندسين - شارع جامعة الدول", text(saved, R.id.user_profile_address_txt));
    }

    @Test
    public void passwordChangeNeedsTheRightOldPassword() {
        MainActivity home = signIn("user");
        drawer(home, R.id.nav_profile);
        UserProfileActivity profile = next();
        set(profile, R.id.user_profile_password_et, "654321");
        profile.findViewById(R.id.user_profile_save_btn).performClick();
        // Without an old password the save is refused on the spot, with this exact toast text,
        // trailing space included.
        assertEquals("يجب ادخال كلمة المرور القديمة ", ShadowToast.getTextOfLatestToast());

        set(profile, R.id.user_profile_old_password_et, "111111");
        profile.findViewById(R.id.user_profile_save_btn).performClick();
        // A wrong old password is only known once the server answers, so the test polls for the
        // toast.
        waitUntil(() -> "كلمة المرور القديمة غير صحيحة".equals(ShadowToast.getTextOfLatestToast()));
        // The profile stays open after the refusal.
        assertFalse(profile.isFinishing());
    }

    private static void set(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        // This also reads EditTexts, since EditText extends TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The screen in front again once the one it opened has finished (onResume); returns it, or
     * the new instance when it recreates itself.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T resumed(T screen) {
        // onResume is called directly through the instrumentation.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        // Idling the main looper runs work posted from onResume, such as a recreate, before the
        // search below.
        shadowOf(Looper.getMainLooper()).idle();
        // Another resumed, unfinished instance of the same class means the screen recreated
        // itself, and that instance is returned.
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (a.getClass() == screen.getClass() && a != screen && !a.isFinishing()) {
                return (T) a;
            }
        }
        // Otherwise the original instance is still the current one.
        return screen;
    }
}
