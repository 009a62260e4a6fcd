/*
 * Small wrappers over Firebase. One switches crash collection on with a note naming the calling
 * class, e.g. "screen MainActivity"; the other logs analytics events without parameters.
 */
package com.renvevan.uiapp.utils

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

object AnalyticsUtils {
    fun initCrashlytics(context: Context) {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        FirebaseCrashlytics.getInstance().log("screen " + context.javaClass.simpleName)
    }

    // An event with no parameters
    fun initAnalyticsEventNoParam(context: Context, name: String) {
        FirebaseAnalytics.getInstance(context).logEvent(name, Bundle())
    }
}
