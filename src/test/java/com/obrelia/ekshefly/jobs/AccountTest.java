/*
 * Drives sign-up, sign-in, role routing, automatic sign-in, log-out and the home drawer's actions
 * under Robolectric, checking toasts, dialogs, started screens and the text in each home's drawer.
 * Each test opens a screen with start, takes each following screen with next, and polls with
 * waitUntil wherever a result only appears once the server's answer arrives. The private helpers
 * type into the sign-in and sign-up forms and click their buttons. drawer, openDrawer and slide
 * operate the navigation drawer, and idle runs the main looper so that posted work lands before
 * the next assertion.
 */
package com.obrelia.ekshefly.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.view.activity.doctor.main.MainActivityDoctor;
import com.obrelia.ekshefly.view.activity.hospital.main.MainActivityHospital;
import com.obrelia.ekshefly.view.activity.lab.main.MainActivityLab;
import com.obrelia.ekshefly.view.activity.news.NewsActivity;
import com.obrelia.ekshefly.view.activity.nurse.main.MainActivityNurse;
import com.obrelia.ekshefly.view.activity.pharamcy.main.MainActivityPharamcy;
import com.obrelia.ekshefly.view.activity.shop.main.MainActivityShop;
import com.obrelia.ekshefly.view.activity.start.StartActivity;
import com.obrelia.ekshefly.view.activity.user.main.MainActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.obrelia.ekshefly.AppRun.fresh;
import static com.obrelia.ekshefly.AppRun.next;
import static com.obrelia.ekshefly.AppRun.nextIntent;
import static com.obrelia.ekshefly.AppRun.relaunch;
import static com.obrelia.ekshefly.AppRun.signIn;
import static com.obrelia.ekshefly.AppRun.start;
import static com.obrelia.ekshefly.AppRun.texts;
import static com.obrelia.ekshefly.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign up, sign in and routing by role, automatic sign-in, log out, exit / support / share. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        fresh();
    }

    /** A refused five-letter password sends nothing: the same username is still free afterwards. */
    @Test
    public void signUpCreatesTheAccountAndOpensTheUsersHome() {
        StartActivity start = start(StartActivity.class);
        // The link switches the start screen to its sign-up fields; idle lets that switch run
        // before the birthday field is clicked.
        start.findViewById(R.id.sign_in_sign_up_link).performClick();
        idle();
        // The birthday is set once, through the picker's own OK button, and serves both attempts
        // below.
        pickBirthday(start);
        // The five-character attempt is refused on the device; the toast is compared exactly,
        // trailing space included.
        signUp(start, "سارة محمود", "sara", "12345", "01234567890");
        assertEquals("كلمة المرور يجب الا تقل عن 6 حروف او ارقام ", ShadowToast.getTextOfLatestToast());

        // Same username, six characters: it registers, which could not happen if the first attempt
        // had created the account.
        signUp(start, "سارة محمود", "sara", "123456", "01234567890");
        MainActivity home = next();
        openDrawer(home);
        // The header gives the name, then the role label, each followed by a newline within
        // texts(home).
        assertTrue(texts(home).contains("سارة محمود\nمستخدم\n"));
        // Signing in afresh with the new username reaches the user home, so the account was stored
        // and not just shown.
        assertEquals(MainActivity.class, signIn("sara").getClass());
    }

    @Test
    public void signUpWithATakenUsernameShowsTheServersMessage() {
        // Unlike the first test, no sign-up link is clicked: the sign-up fields are filled
        // straight after opening with fromWelcome set, the extra the welcome screen passes.
        StartActivity start = start(new Intent(RuntimeEnvironment.getApplication(), StartActivity.class).putExtra("fromWelcome", true));
        pickBirthday(start);
        // The username doctor is one the other tests sign in with, so it is already taken.
        signUp(start, "أحمد", "doctor", "123456", "01234567890");
        // Polled, because the toast only appears once the server's refusal arrives.
        waitUntil(() -> "اسم المستخدم موجود بالفعل".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(start.isFinishing());
    }

    /** Each kind of account, signed in through the form in turn (and logged out of after). */
    @Test
    public void eachAccountLandsOnItsOwnHome() {
        // Each row holds the username, the expected home class, the name in the drawer header and
        // the role label under it; every account uses the password 123456.
        Object[][] accounts = {
                {"user", MainActivity.class, "محمد علي حسن", "مستخدم"},
                {"doctor", MainActivityDoctor.class, "د. أحمد سامي", "طبيب"},
                {"pharmacy", MainActivityPharamcy.class, "صيدلية الشفاء", "صيدلية"},
                {"nurse", MainActivityNurse.class, "سمية عبد الله", "ممرض"},
                {"hospital", MainActivityHospital.class, "مستشفى السلام الدولي", "مستشفى"},
                {"lab", MainActivityLab.class, "معامل البرج", "معمل تحاليل"},
                {"shop", MainActivityShop.class, "متجر الصحة", ""}, // getRole gives a shop no label
        };
        // One start screen serves the first row; after each log-out the start screen that log-out
        // opens takes its place for the next row.
        StartActivity start = start(StartActivity.class);
        for (Object[] account : accounts) {
            fill(start, (String) account[0], "123456");
            Activity home = next();
            assertEquals(account[1], home.getClass());
            openDrawer(home);
            // The failure message carries the username and the whole drawer text, so a failing row
            // shows which account and what it displayed.
            assertTrue(account[0] + ": " + texts(home), texts(home).contains(account[2] + "\n" + account[3]));
            // Logging out ends each row on a fresh start screen, so the next account signs in
            // through the form.
            drawer(home, R.id.nav_logout);
            start = next();
        }
    }

    @Test
    public void signInRefusesWrongPasswordAndEmptyFields() {
        StartActivity start = start(StartActivity.class);
        // Empty username: refused with a toast before anything else happens.
        fill(start, "", "123456");
        assertEquals("يجب ادخال اسم المستخدم بطريقة صحيحة ", ShadowToast.getTextOfLatestToast());
        // Username given but password empty: a different toast, again with a trailing space.
        fill(start, "doctor", "");
        assertEquals("يجب ادخال كلمة المرور ", ShadowToast.getTextOfLatestToast());
        // No dialog has appeared, which the test takes to mean neither refusal began a request.
        assertNull("nothing sent", ShadowDialog.getLatestDialog());

        // A known username with a wrong password goes to the server, so the toast is awaited
        // rather than read at once.
        fill(start, "doctor", "654321");
        waitUntil(() -> "اسم المستخدم او كلمة المرور غير صحيحة".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(start.isFinishing());
        // No screen was started, so a wrong password leaves the user on the form.
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void nextLaunchSignsInWithTheSavedAccount() {
        signIn("nurse");
        // relaunch comes between the sign-in and the new start screen; that start screen then
        // reaches the nurse home without the form being touched.
        relaunch();
        start(StartActivity.class);
        MainActivityNurse home = next();
        openDrawer(home);
        assertTrue(texts(home).contains("سمية عبد الله"));
    }

    /** The next account signed in in the same process is served with its own token (logout clears the token). */
    @Test
    public void logOutReturnsToTheFormAndTheNextAccountSeesItsOwnData() {
        MainActivity user = signIn("user");
        drawer(user, R.id.nav_logout);
        // Log-out opens the start screen and finishes the user home behind it.
        StartActivity start = next();
        assertTrue(user.isFinishing());
        // The last dialog shown is no longer showing, so the start screen did not begin signing
        // the old account in again.
        assertFalse("no automatic sign-in", ShadowDialog.getLatestDialog().isShowing());

        fill(start, "shop", "123456");
        MainActivityShop shop = next();
        // On the shop home the button with id main_doctor_add_news opens NewsActivity.
        shop.findViewById(R.id.main_doctor_add_news).performClick();
        NewsActivity news = next();
        waitUntil(() -> texts(news).contains("عرض الشتاء"));
        // The shop's own news and a count of 2 show that its requests carry the shop's token, not
        // the user's.
        assertEquals("2", ((TextView) news.findViewById(R.id.doctor_requests_number_text)).getText().toString());
    }

    @Test
    public void backAsksBeforeLeavingAndDrawerOffersSupportAndShare() {
        MainActivityDoctor home = signIn("doctor");
        drawer(home, R.id.nav_support);
        // Support dials a fixed number.
        Intent dial = nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01000000000", dial.getDataString());

        drawer(home, R.id.nav_share);
        // Share goes through a chooser, which wraps the ACTION_SEND intent in EXTRA_INTENT; the
        // test unwraps it to check the shared text.
        Intent share = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.obrelia.ekshefly", share.getStringExtra(Intent.EXTRA_TEXT));

        openDrawer(home);
        Dialog last = ShadowDialog.getLatestDialog();
        // With the drawer open, back only starts closing it; slide drives the close to its end.
        home.onBackPressed();
        slide(home, false);
        // The same dialog object as before the back press shows that no exit question was created
        // while the drawer was open.
        assertSame("an open drawer only closes", last, ShadowDialog.getLatestDialog());
        // Drawer now closed: back asks the exit question instead of leaving.
        home.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("هل تريد الخروج من التطبيق ؟", shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle lets the positive button's handler run before the finish is checked.
        idle();
        assertTrue(home.isFinishing());
    }

    /**
     * Sets both fields and clicks sign-in; what follows is up to the caller, since the click may
     * be refused with a toast or may go to the server.
     */
    private static void fill(StartActivity start, String username, String password) {
        ((EditText) start.findViewById(R.id.sign_in_username_text)).setText(username);
        ((EditText) start.findViewById(R.id.sign_in_password_text)).setText(password);
        start.findViewById(R.id.sign_in_button).performClick();
    }

    /** Opens the birthday picker and accepts the date it shows. */
    private static void pickBirthday(StartActivity start) {
        // idle lets the picker fragment be added before it is looked up by its tag.
        start.findViewById(R.id.sign_up_birthday_text).performClick();
        idle();
        ((DatePickerDialog) start.getFragmentManager().findFragmentByTag("Datepickerdialog")).getView()
                .findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
    }

    /**
     * Fills the four sign-up text fields and clicks sign-up; the birthday is set separately,
     * through pickBirthday.
     */
    private static void signUp(StartActivity start, String name, String username, String password, String phone) {
        ((EditText) start.findViewById(R.id.sign_up_full_name_text)).setText(name);
        ((EditText) start.findViewById(R.id.sign_up_username_text)).setText(username);
        ((EditText) start.findViewById(R.id.sign_up_password_text)).setText(password);
        ((EditText) start.findViewById(R.id.sign_up_phone_text)).setText(phone);
        start.findViewById(R.id.sign_up_button).performClick();
    }

    /** Picks an item of the home's drawer menu as a tap on it does. */
    static void drawer(Activity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // idle processes what the menu action posted, such as a started screen or an intent,
        // before the caller checks it.
        idle();
    }

    /** Opens the home's drawer with its menu button, driving the slide until it is open. */
    static void openDrawer(Activity home) {
        // The menu image only starts the drawer's opening; slide completes it.
        home.findViewById(R.id.main_menu_navigation_image).performClick();
        slide(home, true);
    }

    /** Drives the drawer's slide (its frames are not drawn here) until it is open or closed. */
    static void slide(Activity home, boolean open) {
        // The DrawerLayout is found as the parent of the navigation view, so the cast holds only
        // while the layout nests it that way.
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.nav_view).getParent();
        waitUntil(() -> {
            // Each poll calls computeScroll to advance the drawer's settling scroller by hand;
            // without it isDrawerOpen would keep its old value.
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START) == open;
        });
    }

    static void idle() {
        // Runs the tasks already due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
