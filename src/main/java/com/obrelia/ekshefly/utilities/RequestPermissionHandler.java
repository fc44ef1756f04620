/*
 * One handler keeps the latest request code and listener: requestPermission stores them, and
 * onRequestPermissionsResult checks the code before reporting.
 */
package com.obrelia.ekshefly.utilities;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for a set of permissions and reports to one listener whether all were granted. The
 * activity forwards its onRequestPermissionsResult here.
 */
public class RequestPermissionHandler {
    private int mRequestCode;
    private RequestPermissionListener mListener;

    public void requestPermission(Activity activity, String[] permissions, int requestCode,
                                  RequestPermissionListener listener) {
        // A new request overwrites the stored code and listener, so only the most recent request
        // gets an answer.
        mRequestCode = requestCode;
        mListener = listener;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // Asks for the whole array once any one permission is missing; the system prompts
                // only for those still denied.
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        // When every permission is already granted, the listener runs at once, before
        // requestPermission returns.
        listener.onSuccess();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != mRequestCode || mListener == null) {
            return;
        }
        // One denied entry makes the whole request fail.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                mListener.onFailed();
                return;
            }
        }
        mListener.onSuccess();
    }

    public interface RequestPermissionListener {
        void onSuccess();

        void onFailed();
    }
}
