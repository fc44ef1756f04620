/*
 * Holds the signed-in user and access token in static fields that the rest of the app reads
 * directly. It answers role and location questions, clears the session on logout, and switches
 * notification delivery on and off. Delivery is started with a one-shot alarm that later
 * broadcasts to MyNotificationPublisher, and it is stopped by setting that receiver's aborted flag
 * and disabling it.
 */
package com.obrelia.ekshefly.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;

import com.obrelia.ekshefly.entities.AccessToken;
import com.obrelia.ekshefly.entities.User;
import com.obrelia.ekshefly.entities.UserRole;
import com.obrelia.ekshefly.utilities.PrefsStringsKeys;
import com.obrelia.ekshefly.utilities.SharedPref;
import com.obrelia.ekshefly.view.activity.start.StartActivity;

/*
 خدمه المسؤله عن حفظ معلومات الجلسه الخاصه للمستخدم
 */
public class UserSessionService {
    /**
     * Read by NotificationService when it picks a screen; it is null after logout.
     */
    public static User user;
    public static AccessToken accessToken;
    //variable used to determine must reload current user or not
    public static boolean reloadUser = false;

    //method used to determine current logged user has location or not
    public static boolean userHasLocaion() {
        boolean found = false;
        // False when no user is signed in or the user has no location.
        if (user != null && user.getLocation() != null)
            found = true;
        return found;
    }

    //method used to determine current logged user belong to some role
    public static boolean hasRole(User user, String... searchRoles) {
        // Returns true when any of the user's role names equals any requested name. An empty
        // searchRoles or a null role list gives false. The user itself must be non-null.
        boolean found = false;
        if (user.getUserRoles() != null) {
            for (UserRole userRole : user.getUserRoles()) {
                for (String searchRole : searchRoles) {
                    if (userRole.getRole().getName().equals(searchRole)) {
                        found = true;
                        // The break leaves only the inner loop; the outer loop keeps scanning, but
                        // found stays true.
                        break;
                    }
                }
            }
        }
        return found;

    }

    public static void logout(AppCompatActivity context) {
        // Notifications are stopped before the session fields are cleared and the saved login is
        // erased.
        stopNotification(context);
        UserSessionService.user = null;
        UserSessionService.accessToken = null;
        context.finish();
        Intent intent = new Intent(context, StartActivity.class);
        SharedPref sharedPref = new SharedPref(context);
        // Stores null under SAVED_USER so the saved login is replaced.
        sharedPref.SaveLoginUser(PrefsStringsKeys.SAVED_USER, null);
        context.startActivity(intent);
    }

    //Disabling notification receiver
    public static void stopNotification(Context context) {
        MyNotificationPublisher.aborted = true;
        MyNotificationPublisher.disableReceiver(context);
    }

    //Enabling notification receiver
    public static void startNotification(Context context, String username, String password, int delay) {
        // Clears the flag that stopNotification set, so delivery can resume.
        MyNotificationPublisher.aborted = false;

        Intent notificationIntent = new Intent(context, MyNotificationPublisher.class);
        notificationIntent.putExtra("username", username);
        notificationIntent.putExtra("password", password);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so a repeated call moves the single pending alarm rather than adding a second
        // one.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // elapsedRealtime counts from boot, including sleep, and is unaffected by wall-clock
        // changes. With a delay of 5000 the broadcast fires about five seconds later and wakes the
        // device.
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assert alarmManager != null;
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, broadcast);
        MyNotificationPublisher.enableReceiver(context);

    }


}
