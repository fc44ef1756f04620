/*
 * Checks the polling notifications. A request a user sends reaches the signed-in hospital as a
 * notification, and the hospital's acceptance comes back to the user the same way. Notifications
 * appear when fireAlarm sends the next alarm scheduled with AlarmManager and idles the main
 * looper. poll compares the notification manager's list with a snapshot taken before the alarm.
 * Sending each notification's content intent checks which screen it opens, roles change by signing
 * out through the drawer, and one test checks that an alarm is still scheduled after signing in
 * again.
 */
package com.obrelia.ekshefly.jobs;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.view.activity.hospital.requests.HospitalRequestViewActivity;
import com.obrelia.ekshefly.view.activity.user.hospital.HospitalReservationActivity;
import com.obrelia.ekshefly.view.activity.user.request.UserHospitalRequestViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import static com.obrelia.ekshefly.AppRun.fresh;
import static com.obrelia.ekshefly.AppRun.next;
import static com.obrelia.ekshefly.AppRun.nextIntent;
import static com.obrelia.ekshefly.AppRun.signIn;
import static com.obrelia.ekshefly.AppRun.start;
import static com.obrelia.ekshefly.AppRun.texts;
import static com.obrelia.ekshefly.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notifications of new requests and of answers, each opening its screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Before
    public void setUp() {
        fresh();
    }

    @Test
    public void newRequestReachesTheProviderAndItsAnswerTheRequester() throws Exception {
        Activity user = signIn("user");
        sendHospitalRequest("سارة محمود");
        logOut(user);

        Activity hospital = signIn("hospital");
        // The first notification of this round is the new request, with the patient's name as its
        // text.
        Notification request = poll().get(0);
        assertEquals("طلب مستشفى جديد", shadowOf(request).getContentTitle());
        assertEquals("سارة محمود", shadowOf(request).getContentText());
        // Sending the content intent must open the hospital's request details.
        request.contentIntent.send();
        HospitalRequestViewActivity details = next();
        assertTrue(texts(details).contains("سارة محمود"));
        details.findViewById(R.id.doctor_request_view_accepted).performClick();
        // Accepting updates the details to the accepted status.
        waitUntil(() -> texts(details).contains("تم القبول"));
        logOut(hospital);

        signIn("user");
        // The user's next round brings the acceptance notification.
        Notification answer = poll().get(0);
        assertEquals("تم قبول طلب مستشفى", shadowOf(answer).getContentTitle());
        answer.contentIntent.send();
        UserHospitalRequestViewActivity tracking = next();
        assertTrue(texts(tracking).contains("سارة محمود"));
        assertTrue(texts(tracking).contains("تم القبول"));
    }

    @Test
    public void everyNewRequestKeepsItsNotificationAndPollingGoesOnAfterANewSignIn() throws Exception {
        Activity user = signIn("user");
        sendHospitalRequest("سارة محمود");
        sendHospitalRequest("كريم حسن");
        logOut(user);

        Activity hospital = signIn("hospital");
        // Two requests give two notifications in one round, not one merged notice.
        assertEquals(2, poll().size());
        logOut(hospital);
        signIn("hospital");
        fireAlarm();
        // getNextScheduledAlarm took the fired alarm off the list, so an alarm still scheduled
        // here was set again after the new sign-in.
        assertNotNull(alarms().peekNextScheduledAlarm());
    }

    /** The user's hospital request form, as the hospital profile opens it, sent for the patient. */
    private static void sendHospitalRequest(String patient) {
        // Opens the form with hospital id 1, as the hospital profile would, and waits until that
        // hospital's name has loaded.
        HospitalReservationActivity form = start(new Intent(RuntimeEnvironment.getApplication(), HospitalReservationActivity.class)
                .putExtra("selectedHospitalId", 1));
        waitUntil(() -> texts(form).contains("مستشفى السلام الدولي"));
        form.findViewById(R.id.fill_data_card).performClick();
        ((TextView) form.findViewById(R.id.nurse_pateint_name_text)).setText(patient);
        form.findViewById(R.id.reservation_send_button).performClick();
        // Takes the launch that follows the send off the started-activity list, so later next
        // calls start clean.
        nextIntent();
    }

    private static void logOut(Activity home) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // Takes the start-screen launch off the list in the same way.
        nextIntent();
    }

    /** Fires the notification alarm; returns the notifications that round posts. */
    private static List<Notification> poll() throws Exception {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Snapshot taken before the alarm, so only notifications posted by this round are
        // returned.
        List<Notification> before = shadowOf(manager).getAllNotifications();
        fireAlarm();
        // Waits until at least one notification is not in the snapshot.
        waitUntil(() -> !before.containsAll(shadowOf(manager).getAllNotifications()));
        List<Notification> posted = new ArrayList<>(shadowOf(manager).getAllNotifications());
        // Works on a copy, so removing the earlier notifications leaves the manager's list as it
        // is.
        posted.removeAll(before);
        return posted;
    }

    private static void fireAlarm() throws Exception {
        // getNextScheduledAlarm removes the alarm it returns; with none scheduled it returns null
        // and this call fails.
        alarms().getNextScheduledAlarm().operation.send();
        // Runs the work the alarm's intent queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
    }
}
