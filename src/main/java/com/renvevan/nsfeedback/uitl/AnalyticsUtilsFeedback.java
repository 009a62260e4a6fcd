/*
 * Sends screen names and events without parameters to Firebase Analytics.
 */
package com.renvevan.nsfeedback.uitl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsUtilsFeedback {

    public static void setCurrentScreen(Context context, String screenName) {
        // setCurrentScreen needs an Activity, so any other kind of context is skipped without
        // logging.
        if (context instanceof Activity) {
            FirebaseAnalytics.getInstance(context).setCurrentScreen((Activity) context, screenName, null);
        }
    }

    public static void initAnalyticsEventNoParamFeedback(Context context, String eventName) {
        // An empty Bundle logs the event with no parameters.
        FirebaseAnalytics.getInstance(context).logEvent(eventName, new Bundle());
    }
}
