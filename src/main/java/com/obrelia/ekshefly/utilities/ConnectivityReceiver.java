/*
 * Reports network availability from the system ConnectivityManager in two ways. As a broadcast
 * receiver, it pushes each change to the listener held in the static field. Its helper methods
 * poll the active network on demand. The listener is process-wide, so the last caller to assign it
 * gets the callbacks.
 */
package com.obrelia.ekshefly.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Shared callback target. onReceive reads it on each broadcast and skips the call while it is
     * null.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;
    private static Context context;
    private static ConnectivityManager connManager;

    public ConnectivityReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network counts as disconnected. A network that is still connecting counts as
        // connected here, unlike isOnline.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected);
        }
    }

    public boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected());
    }

    public static boolean isConnectedOrConnecting(Context context) {
        // Takes the service from the application context of MyApplication.getInstance(), not from
        // the argument, and stores it in the shared static field.
        connManager = (ConnectivityManager)
                MyApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    public static boolean isConnected(Context context) {
        connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info =connManager.getActiveNetworkInfo();

        // Requires a fully established connection and returns false when there is no active
        // network.
        if (info != null) {return info.isConnected();}

        return false;
    }


    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
