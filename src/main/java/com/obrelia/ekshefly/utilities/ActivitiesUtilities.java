/*
 * An instance owns one wait dialog for its context, while the static methods start the dialer,
 * sharing, exit confirmation and a camera and storage permission request. Each static item field
 * is one process-wide slot, so the last screen to write it wins. After a process restart the item
 * fields are null again.
 */
package com.obrelia.ekshefly.utilities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.obrelia.ekshefly.entities.HospitalRequest;
import com.obrelia.ekshefly.entities.LabRequest;
import com.obrelia.ekshefly.entities.Location;
import com.obrelia.ekshefly.entities.MedicineRequest;
import com.obrelia.ekshefly.entities.News;
import com.obrelia.ekshefly.entities.NurseRequest;
import com.obrelia.ekshefly.entities.Reservation;

import java.util.List;

/**
 * Wait dialog, support/share/exit actions, and the static fields screens use to hand items over
 * (set by the opener, read and cleared by the opened screen).
 */
public class ActivitiesUtilities {
    /**
     * Number dialed by callSupport(Activity); it is public and non-final, so any code can replace
     * it at runtime.
     */
    public static String phone = "01000000000";
    /**
     * Slots hold references, not copies, so an opened screen that changes a request's status also
     * changes the object the opener still holds.
     */
    public static Reservation DoctorReservation;
    public static MedicineRequest medicineRequest;
    public static NurseRequest nurseRequest;
    public static HospitalRequest hospitalRequest;
    public static LabRequest labRequest;
    public static News SelectedNews;
    public static List<News> newsList;
    public static Location location;

    ProgressDialog progressDialog;

    public ActivitiesUtilities(Context context) {
        // The dialog is tied to this context, so use one instance per screen.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("برجاء الانتظار ...");
        // The dialog is not cancelable, so Back and outside taps leave it up; only dismissDialog
        // closes it.
        progressDialog.setCancelable(false);
    }

    public void showDialog() {
        progressDialog.show();
    }

    /**
     * Safe to call when the dialog is not showing.
     */
    public void dismissDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public static void callSupport(Activity activity) {
        callSupport(phone, activity);
    }

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public static void callSupport(String phone, Activity activity) {
        // ACTION_DIAL needs no call permission; Uri.fromParts encodes the number, so a character
        // such as # survives.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
        activity.startActivity(intent);
    }

    public static void ShareMyApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The store link is built from getPackageName(), so it follows the installed package.
        intent.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, "مشاركة التطبيق"));
    }

    public static void showExitComfirmDialog(Activity activity) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons share this listener; only BUTTON_POSITIVE acts, and a negative
                // press just lets the dialog close.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // finishAffinity finishes this activity and those below it in the task
                        // that share its affinity.
                        activity.finishAffinity();

                        break;
                }
            }
        };
        // The dialog is not cancelable, so the user must pick a button; Back does not close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("الخروج")
                .setMessage("هل تريد الخروج من التطبيق ؟")
                .setCancelable(false)
                .setPositiveButton("نعم", dialogClickListener)
                .setNegativeButton("لا", dialogClickListener);
        builder.show();
    }

    /**
     * Asks for the camera and storage permissions the image pickers need; a refusal only shows a
     * toast.
     */
    public static void getPermission(RequestPermissionHandler handler, Activity activity, Context context) {
        // 124 tags this request; the activity must pass its onRequestPermissionsResult to this
        // same handler, or onFailed never runs.
        handler.requestPermission(activity, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 124, new RequestPermissionHandler.RequestPermissionListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed() {
                Toast.makeText(context, "يجب اعطاء صلاحيات الكاميرا والتخزين لاضافة الصور", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
