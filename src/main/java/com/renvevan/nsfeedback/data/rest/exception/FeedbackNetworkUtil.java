/*
 * Reports whether the device has a connected active network, using the application context that
 * init stores. FeedbackActivity calls init when it is created.
 */
package com.renvevan.nsfeedback.data.rest.exception;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class FeedbackNetworkUtil {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * Without init there is nothing to ask, so the device counts as online.
     */
    public static boolean isOnline() {
        if (context == null) return true;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or a network that is not connected yet, counts as offline.
        return info != null && info.isConnected();
    }
}
