/*
 * Polls the server for the user's notifications and posts them as system notifications, then
 * reschedules itself through AlarmManager so the polling repeats. Each broadcast runs onReceive,
 * which resolves credentials from the intent or the saved login, gets an access token, and
 * enqueues the notification fetch. It then schedules the next broadcast about four seconds later
 * unless the static aborted flag is set. The asynchronous callback posts up to five notifications,
 * and redirectNotification picks each tap target from the payload type and the session user's
 * role. The static counter numMessages is shared by every instance in the process and supplies the
 * notification ids.
 */
package com.obrelia.ekshefly.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.AccessToken;
import com.obrelia.ekshefly.entities.Notification;
import com.obrelia.ekshefly.entities.User;
import com.obrelia.ekshefly.entities.UserNotification;
import com.obrelia.ekshefly.retrofit.service.RetrofitService;
import com.obrelia.ekshefly.retrofit.serviceImpl.AccessTokenService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.utilities.PrefsStringsKeys;
import com.obrelia.ekshefly.utilities.SharedPref;
import com.obrelia.ekshefly.view.activity.doctor.requests.DoctorRequestViewActivity;
import com.obrelia.ekshefly.view.activity.hospital.requests.HospitalRequestViewActivity;
import com.obrelia.ekshefly.view.activity.lab.requests.LabRequestViewActivity;
import com.obrelia.ekshefly.view.activity.nurse.requests.NurseRequestViewActivity;
import com.obrelia.ekshefly.view.activity.pharamcy.requests.PharamcyRequestViewActivity;
import com.obrelia.ekshefly.view.activity.splash.SplashActivity;
import com.obrelia.ekshefly.view.activity.user.main.MainActivity;
import com.obrelia.ekshefly.view.activity.user.news.UserNewActivity;
import com.obrelia.ekshefly.view.activity.user.request.UserDoctorReservationViewActivity;
import com.obrelia.ekshefly.view.activity.user.request.UserHospitalRequestViewActivity;
import com.obrelia.ekshefly.view.activity.user.request.UserLabRequestViewActivity;
import com.obrelia.ekshefly.view.activity.user.request.UserMedicineRequestViewActivity;
import com.obrelia.ekshefly.view.activity.user.request.UserNurseRequestViewActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyNotificationPublisher extends BroadcastReceiver {

    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION = "notification";
    private static final String CHANNEL_NAME = "FCM";
    private static final String CHANNEL_DESC = "Firebase Cloud Messaging";
    /**
     * Set in onReceive and read later by the Retrofit callback, so it must be assigned before
     * getNotification runs.
     */
    Context context;

    String username, password;
    /**
     * Uses a twelve-hour clock with an AM/PM marker, so 14:05 renders as 02:05 PM.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
    boolean terminated = false;
    /**
     * Static, so code outside this receiver can stop the polling loop. Once it is true, onReceive
     * schedules no further alarm, though a fetch already enqueued still completes.
     */
    public static boolean aborted = false;

    /**
     * Incremented before each notify and used as its id, so every posted notification gets a
     * distinct id while the process lives. For example, a first batch of three gets ids 1 to 3,
     * and the next poll continues at 4.
     */
    private static int numMessages = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Log.i("remon", "fetch notification");
        username = intent.getStringExtra("username");
        password = intent.getStringExtra("password");
        checkUser();
        // The fetch is asynchronous, so the next alarm is scheduled before any notification is
        // posted. A slow or failed fetch therefore does not delay polling.
        getNotification();
        if (!aborted)
            sendBroadcast(username, password, 4000);
    }

    /**
     * Falls back to the saved login user only when an intent extra is missing. If nothing is
     * saved, the fields stay null.
     */
    public void checkUser() {
        if (username == null || password == null) {
            User currentUser = new SharedPref(context).getLoginUser(PrefsStringsKeys.SAVED_USER);
            if (currentUser != null) {
                username = currentUser.getUsername();
                password = currentUser.getPassword();
            }
        }
    }

    public void getNotification() {
        AccessTokenService accessTokenService = new AccessTokenService(username, password, true);
        AccessToken accessToken = accessTokenService.getAccessToken();
        // Without a token nothing is fetched, but onReceive still schedules the next poll, so the
        // loop keeps retrying.
        if (accessToken != null) {
            Call<List<UserNotification>> call = RetrofitService.Fetcher.getInstance().getNotification("Bearer " + accessToken.getToken());
            call.enqueue(new Callback<List<UserNotification>>() {
                @Override
                public void onResponse(Call<List<UserNotification>> call, Response<List<UserNotification>> response) {
                    // A null body, as on an error status, posts nothing.
                    if (response.body() != null) {
                        List<UserNotification> userNotifications = response.body();
                        Log.i("api", "notifcation: " + userNotifications.size());
                        if (userNotifications != null && userNotifications.isEmpty() == false) {

                            // Entries from the sixth on are skipped. An entry returned again by a
                            // later poll is posted again under a new id, because ids come from
                            // numMessages rather than from the entry.
                            for (int i = 0; i < userNotifications.size(); i++) {
                                if (i < 5) // only the first five notifications are shown
                                    sendNotification(userNotifications.get(i).getNotification());
                            }

                        }
                    }
                }

                @Override
                public void onFailure(Call<List<UserNotification>> call, Throwable t) {

                }
            });
        }
    }

    @SuppressLint("ResourceAsColor")
    private void sendNotification(Notification notification) {
        NotificationCompat.Builder notificationBuilder;

        // Built first because redirectNotification also stores the payload in ActivitiesUtilities
        // static fields, which the target activity reads.
        Intent intent = redirectNotification(notification);
        // With request code 0 and FLAG_UPDATE_CURRENT, notifications whose intents target the same
        // activity share one PendingIntent. The opened activity then reads whichever payload the
        // latest redirectNotification call stored.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O on, a channel is required and its settings, not the builder's, govern
        // sound, lights and vibration. Older versions take these from the builder and use the
        // notification sound rather than the alarm sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    context.getString(R.string.notification_channel_id), CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription(CHANNEL_DESC);
            mChannel.setShowBadge(true);
            mChannel.canShowBadge();
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});


            assert notificationManager != null;

            notificationBuilder = new NotificationCompat.Builder(context, context.getString(R.string.notification_channel_id))
                    .setContentTitle(notification.getTitle())
                    .setContentText(notification.getBody())
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
                    .setContentIntent(pendingIntent)
                    .setContentInfo(getDateString(notification.getDate()))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_ekshifly_logo))
                    .setColor(context.getColor(R.color.colorAccent))
                    .setLights(Color.RED, 1000, 300)
                    .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                    .setNumber(++numMessages)
                    .setSmallIcon(R.drawable.ic_ekshifly_logo);
            // The channel must exist before notify is called. Creating a channel id that already
            // exists does not reset settings the user has changed.
            notificationManager.createNotificationChannel(mChannel);
        } else {
            notificationBuilder = new NotificationCompat.Builder(context, context.getString(R.string.notification_channel_id))
                    .setContentTitle(notification.getTitle())
                    .setContentText(notification.getBody())
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentInfo(getDateString(notification.getDate()))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon))
                    .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                    .setNumber(++numMessages)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_ekshifly_logo)
                    .setColor(ContextCompat.getColor(context, R.color.red))
                    .setLights(Color.RED, 1000, 300);
        }
        assert notificationManager != null;
        // Uses the value setNumber just incremented, so no notification replaces an earlier one.
        notificationManager.notify(numMessages, notificationBuilder.build());
    }

    /**
     * A null date yields no text instead of throwing from format.
     */
    private CharSequence getDateString(Date date) {
        String d = "";
        if (date != null) {
            d = dateFormat.format(date);
        }
        return d;
    }

    /**
     * Checks payload fields in a fixed order (news, medicine, nurse, reservation, hospital, lab),
     * and the first non-null one wins; with none, MainActivity opens. For each request type the
     * static session user picks the screen. With no logged-in user it is SplashActivity, a user
     * holding the matching provider role gets the provider view, and anyone else gets the customer
     * view. News opens whatever the session state.
     */
    private Intent redirectNotification(Notification notify) {
        Intent intent;
        if (notify.getNews() != null) {
            // Stored before the intent is built, so the opened activity reads the payload from
            // this static field rather than from intent extras.
            ActivitiesUtilities.SelectedNews = notify.getNews();
            intent = new Intent(context, UserNewActivity.class);
        } else if (notify.getMedicineRequest() != null) {
            ActivitiesUtilities.medicineRequest = notify.getMedicineRequest();
            if (UserSessionService.user != null) {
                if (UserSessionService.user.getPharmacy() != null) {
                    intent = new Intent(context, PharamcyRequestViewActivity.class);
                } else {
                    intent = new Intent(context, UserMedicineRequestViewActivity.class);
                }
            } else {
                intent = new Intent(context, SplashActivity.class);
            }
        } else if (notify.getNurseRequest() != null) {
            ActivitiesUtilities.nurseRequest = notify.getNurseRequest();
            if (UserSessionService.user != null) {
                if (UserSessionService.user.getNurse() != null) {
                    intent = new Intent(context, NurseRequestViewActivity.class);
                } else {
                    intent = new Intent(context, UserNurseRequestViewActivity.class);
                }
            } else {
                intent = new Intent(context, SplashActivity.class);
            }
        } else if (notify.getReservation() != null) {
            ActivitiesUtilities.DoctorReservation = notify.getReservation();
            if (UserSessionService.user != null) {
                if (UserSessionService.user.getDoctor() != null) {
                    intent = new Intent(context, DoctorRequestViewActivity.class);
                } else {
                    intent = new Intent(context, UserDoctorReservationViewActivity.class);
                }
            } else {
                intent = new Intent(context, SplashActivity.class);
            }
        } else if (notify.getHospitalRequest() != null) {
            ActivitiesUtilities.hospitalRequest = notify.getHospitalRequest();
            if (UserSessionService.user != null) {
                if (UserSessionService.user.getHospital() != null) {
                    intent = new Intent(context, HospitalRequestViewActivity.class);
                } else {
                    intent = new Intent(context, UserHospitalRequestViewActivity.class);
                }
            } else {
                intent = new Intent(context, SplashActivity.class);
            }
        } else if (notify.getLabRequest() != null) {
            ActivitiesUtilities.labRequest = notify.getLabRequest();
            if (UserSessionService.user != null) {
                if (UserSessionService.user.getLab() != null) {
                    intent = new Intent(context, LabRequestViewActivity.class);
                } else {
                    intent = new Intent(context, UserLabRequestViewActivity.class);
                }
            } else {
                intent = new Intent(context, SplashActivity.class);
            }
        } else {
            intent = new Intent(context, MainActivity.class);
        }
        return intent;
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT makes every call target the same PendingIntent, so
     * scheduling replaces any pending alarm instead of adding one. At most one poll is queued at a
     * time.
     */
    private void sendBroadcast(String username, String password, int time) {
        Intent notificationIntent = new Intent(context, MyNotificationPublisher.class);
        notificationIntent.putExtra("username", username);
        notificationIntent.putExtra("password", password);
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The elapsed-realtime clock ignores wall-clock changes, and the WAKEUP type wakes the
        // device. With time 4000 the alarm is due four seconds from now, though set() is inexact
        // from API 19 on and may fire later.
        long futureInMillis = SystemClock.elapsedRealtime() + time;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assert alarmManager != null;
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, broadcast);
    }

    /**
     * Re-enables the manifest-declared receiver; DONT_KILL_APP keeps the running process alive.
     */
    public static void enableReceiver(Context context) {
        ComponentName receiver = new ComponentName(context, MyNotificationPublisher.class);

        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * While the receiver is disabled, the scheduled alarm broadcasts are not delivered to it.
     * Polling stops until the receiver is enabled again and a new broadcast is scheduled.
     */
    public static void disableReceiver(Context context) {
        ComponentName receiver = new ComponentName(context, MyNotificationPublisher.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

}
