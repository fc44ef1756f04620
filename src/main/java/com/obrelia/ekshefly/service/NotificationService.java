/*
 * Polls the server for the signed-in user's notifications and shows them as system notifications.
 * onCreate starts a Timer that fires every notify milliseconds. Each tick moves onto mHandler's
 * thread and calls getNotification, which reads the saved access token and fetches the list
 * asynchronously. sendNotification then posts up to the first five entries, each with a tap action
 * from redirectNotification, which picks a screen from the kind of request the notification
 * carries and the roles of UserSessionService.user. The counter numMessages is shared across calls
 * and supplies each notification's id and badge number; onDestroy cancels the timer, which ends
 * the polling.
 */
package com.obrelia.ekshefly.service;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.AccessToken;
import com.obrelia.ekshefly.entities.Notification;
import com.obrelia.ekshefly.entities.UserNotification;
import com.obrelia.ekshefly.retrofit.service.RetrofitService;
import com.obrelia.ekshefly.retrofit.serviceImpl.AccessTokenService;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.view.activity.doctor.requests.DoctorRequestViewActivity;
import com.obrelia.ekshefly.view.activity.hospital.requests.HospitalRequestViewActivity;
import com.obrelia.ekshefly.view.activity.lab.requests.LabRequestViewActivity;
import com.obrelia.ekshefly.view.activity.nurse.requests.NurseRequestViewActivity;
import com.obrelia.ekshefly.view.activity.pharamcy.requests.PharamcyRequestViewActivity;
import com.obrelia.ekshefly.view.activity.user.main.MainActivity;
import com.obrelia.ekshefly.view.activity.user.request.UserDoctorReservationViewActivity;
import com.obrelia.ekshefly.view.activity.user.request.UserHospitalRequestViewActivity;
import com.obrelia.ekshefly.view.activity.user.request.UserLabRequestViewActivity;
import com.obrelia.ekshefly.view.activity.user.request.UserMedicineRequestViewActivity;
import com.obrelia.ekshefly.view.activity.user.request.UserNurseRequestViewActivity;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Deprecated
//الخدمة المسؤله عن انشاء اشعار جديد
public class NotificationService extends Service {
    /**
     * Created when the service object is constructed, so it is bound to that thread's looper, the
     * main thread for a service. Timer tasks run on the Timer's own background thread, and this
     * handler brings each poll back onto the main thread.
     */
    private Handler mHandler = new Handler();

    private static final String CHANNEL_NAME = "FCM";
    private static final String CHANNEL_DESC = "Firebase Cloud Messaging";


    private static final String FOREGROUND_CHANNEL_ID = "foreground_channel_id";
    private Timer mTimer = null;

    //variable that determine interval between each notification
    public static final int notify = 5000;  //interval between two services(Here Service run every 5 seconds)
    public static final String FCM_PARAM = "picture";
    private NotificationManager mNotificationManager;
    private String CHANNEL_ID = "33";
    private String STOP_ACTION = "test.action.stop";
    private String START_ACTION = "test.action.start";
    private String MAIN_ACTION = "test.action.main";
    /**
     * Pre-incremented by the builder that is finally built in each branch of sendNotification, so
     * the first notification posted gets id and badge number 1, the next 2, and so on for the life
     * of this service instance.
     */
    private int numMessages = 0;


    public NotificationService() {
        super();
    }


    /**
     * The service only supports being started; binding to it throws UnsupportedOperationException.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    //first method called when executing service

    @Override
    public void onCreate() {
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mTimer != null) // Cancel if already existed
            mTimer.cancel();
        else
            mTimer = new Timer();   //recreate new
        // The delay of 0 runs the first poll at once. With a fixed rate, the next runs are timed
        // from the first start rather than from the end of the previous run.
        mTimer.scheduleAtFixedRate(new TimeDisplay(), 0, notify);   //Schedule task
    }   //end of method


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops future ticks so that no new fetches are started after the service is gone.
        mTimer.cancel();    //For Cancel Timer
    }

    @SuppressLint("ResourceAsColor")
    private void sendNotification(Notification notification) {

        // The tap target is chosen while the notification is built, and redirectNotification also
        // stores the request object in a static ActivitiesUtilities field at this point.
        Intent intent = redirectNotification(notification);
        // Request code 0 with FLAG_UPDATE_CURRENT means intents that match (same target activity,
        // no data) share one PendingIntent token, which is updated rather than duplicated.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The channel id comes from a string resource, and the builders below use the same
            // resource, so notifications post to this channel. IMPORTANCE_HIGH allows heads-up
            // display on Android O and later.
            NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.notification_channel_id), CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);

            assert notificationManager != null;
            notificationChannel.setDescription(CHANNEL_DESC);
            notificationChannel.setShowBadge(true);
            notificationChannel.canShowBadge();
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // In a vibration pattern the first value is the wait before vibrating, then on and off
            // durations alternate, all in milliseconds.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
            // On Android O and later the channel decides sound, lights and vibration, so those
            // builder settings apply mainly on older versions.
            notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_id))
                    .setContentTitle(notification.getTitle())
                    .setContentText(notification.getBody())
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
                    .setContentIntent(pendingIntent)
                    .setContentInfo(getDateString(notification.getDate()))
                    .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                            R.drawable.ic_ekshifly_logo))
                    .setColor(getColor(R.color.colorAccent))
                    .setLights(Color.RED, 1000, 300)
                    .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                    .setNumber(numMessages)
                    .setSmallIcon(R.drawable.ic_ekshifly_logo);

            notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_id))
                    .setContentTitle(notification.getTitle())
                    .setContentText(notification.getBody())
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
                    .setContentIntent(pendingIntent)
                    .setContentInfo(getDateString(notification.getDate()))
                    .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                            R.drawable.ic_ekshifly_logo))
                    .setColor(getColor(R.color.colorAccent))
                    .setLights(Color.RED, 1000, 300)
                    .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                    .setNumber(numMessages)
                    .setSmallIcon(R.drawable.ic_ekshifly_logo);

            // The builder assigned last is the one built. Its ++numMessages makes the badge number
            // and the notify id below the same new value, and it adds default sound and high
            // priority for older devices.
            notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_id))
                    .setContentTitle(notification.getTitle())
                    .setContentText(notification.getBody())
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
                    .setContentIntent(pendingIntent)
                    .setContentInfo(getDateString(notification.getDate()))
                    .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                            R.drawable.ic_ekshifly_logo))
                    .setColor(getColor(R.color.colorAccent))
                    .setLights(Color.RED, 1000, 300)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setNumber(++numMessages)
                    .setSmallIcon(R.drawable.ic_ekshifly_logo);


            // Creating a channel with an existing id does not fail, so calling this on every
            // notification is allowed.
            notificationManager.createNotificationChannel(notificationChannel);
        } else {
            // Before Android O, channels do not exist and NotificationCompat ignores the channel
            // id; this branch uses the notification ringtone instead of the alarm sound.
            notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_id))
                    .setContentTitle(notification.getTitle())
                    .setContentText(notification.getBody())
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentInfo(getDateString(notification.getDate()))
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.app_icon))
                    .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                    .setNumber(numMessages)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_ekshifly_logo)
                    .setColor(ContextCompat.getColor(this, R.color.red))
                    .setLights(Color.RED, 1000, 300);

            notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_id))
                    .setContentTitle(notification.getTitle())
                    .setContentText(notification.getBody())
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentInfo(getDateString(notification.getDate()))
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.app_icon))
                    .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                    .setNumber(++numMessages)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_ekshifly_logo)
                    .setColor(ContextCompat.getColor(this, R.color.red))
                    .setLights(Color.RED, 1000, 300);
        }

        assert notificationManager != null;
        // numMessages was just incremented, so each notification gets a new id and appears beside
        // earlier ones instead of replacing them.
        notificationManager.notify(numMessages, notificationBuilder.build());
    }

    private CharSequence getDateString(Date date) {
        // A null date gives an empty string, so the content info is left blank.
        String dateString = "";
        if (date != null)
            // Date.getYear() counts from 1900 and getMonth() from 0
            dateString = (date.getYear() + 1900) + "-" + (date.getMonth() + 1) + "-" + date.getDate();
        return dateString;
    }


    /**
     * Does nothing when no access token is saved. The token is sent as a Bearer Authorization
     * value.
     */
    public void getNotification() {

        AccessTokenService accessTokenService = new AccessTokenService();
        AccessToken accessToken = accessTokenService.getAccessToken();
        if (accessToken != null) {
            Call<List<UserNotification>> call = RetrofitService.Fetcher.getInstance().getNotification("Bearer " + accessToken.getToken());
            call.enqueue(new Callback<List<UserNotification>>() {
                @Override
                public void onResponse(Call<List<UserNotification>> call, Response<List<UserNotification>> response) {
                    // An empty body, an empty list or a failed call leaves the screen unchanged,
                    // since onFailure is empty too.
                    if (response.body() != null) {

                        List<UserNotification> userNotifications = response.body();
                        if (userNotifications != null && !userNotifications.isEmpty()) {
                            for (int i = 0; i < userNotifications.size(); i++) {
                                // Only indexes 0 to 4 are posted, so at most five notifications
                                // come from one response; later entries are passed over.
                                if (i < 5)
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

    private Intent redirectNotification(Notification notify) {
        // MainActivity is the fallback for news items and for notifications that carry no
        // recognised request.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);

        // The request fields are checked in a fixed order (medicine, nurse, reservation, hospital,
        // lab) and the first non-null one wins.
        if (notify.getNews() == null) {

            if (notify.getMedicineRequest() != null) {
                // The request object reaches the target activity through this static field, not
                // through intent extras.
                ActivitiesUtilities.medicineRequest = notify.getMedicineRequest();
                // UserSessionService.user must be set here, or the getter call throws
                // NullPointerException. A user with a pharmacy profile gets the provider screen;
                // anyone else gets the customer screen. The same pattern repeats for each kind
                // below.
                if (UserSessionService.user.getPharmacy() != null)
                    intent = new Intent(getApplicationContext(), PharamcyRequestViewActivity.class);
                else
                    intent = new Intent(getApplicationContext(), UserMedicineRequestViewActivity.class);
            } else if (notify.getNurseRequest() != null) {
                ActivitiesUtilities.nurseRequest = notify.getNurseRequest();
                if (UserSessionService.user.getNurse() != null)
                    intent = new Intent(getApplicationContext(), NurseRequestViewActivity.class);
                else
                    intent = new Intent(getApplicationContext(), UserNurseRequestViewActivity.class);
            } else if (notify.getReservation() != null) {
                ActivitiesUtilities.DoctorReservation = notify.getReservation();
                if (UserSessionService.user.getDoctor() != null)
                    intent = new Intent(getApplicationContext(), DoctorRequestViewActivity.class);
                else
                    intent = new Intent(getApplicationContext(), UserDoctorReservationViewActivity.class);
            } else if (notify.getHospitalRequest() != null) {
                ActivitiesUtilities.hospitalRequest = notify.getHospitalRequest();
                if (UserSessionService.user.getHospital() != null)
                    intent = new Intent(getApplicationContext(), HospitalRequestViewActivity.class);
                else
                    intent = new Intent(getApplicationContext(), UserHospitalRequestViewActivity.class);
            } else if (notify.getLabRequest() != null) {
                ActivitiesUtilities.labRequest = notify.getLabRequest();
                if (UserSessionService.user.getLab() != null)
                    intent = new Intent(getApplicationContext(), LabRequestViewActivity.class);
                else
                    intent = new Intent(getApplicationContext(), UserLabRequestViewActivity.class);
            }
        }

        return intent;

    }

    class TimeDisplay extends TimerTask {    // task to be scheduled

        @Override
        public void run() {
            // The poll is only posted from the Timer thread, so getNotification and the
            // notification posting run on the handler's thread.
            mHandler.post(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.O)

                @Override
                public void run() {
                    getNotification();
                }
            });
        }
    }

    /**
     * Opens the system App info screen for this package.
     */
    private void openSetting() {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
        // NEW_TASK is needed because the activity is started from the application context, which
        // is not an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and
        // the recent apps list.
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        getApplicationContext().startActivity(i);
    }


}
