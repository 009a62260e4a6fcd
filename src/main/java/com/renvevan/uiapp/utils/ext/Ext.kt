/*
 * Screen helpers that act through intents, the fragment manager and stored preferences. Store
 * rating and sharing build Play links from AppLayer's package name. Premium state is read from the
 * stored "expiryTimeMillis" value, and the banner and shop entry points use it to choose between
 * going straight on and opening BillingManager with a dialog 80% of the screen wide. The feedback
 * launcher sets AppLayer's open flag before it starts the chat for a result.
 */
package com.renvevan.uiapp.utils.ext

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.renvevan.nsfeedback.ui.FeedbackActivity
import com.renvevan.uiapp.R
import com.renvevan.uiapp.ui.base.AppLayer
import com.renvevan.uiapp.ui.base.BaseActivity
import com.renvevan.uiapp.ui.base.ICallBackDismissDialog
import com.renvevan.uiapp.utils.SharePreferencesManager
import com.renvevan.uiapp.utils.billing.BillingManager

import java.util.Calendar

/**
 * Shows the fragment in the main screen's frameContainer.
 */
fun switchFragment(activity: AppCompatActivity, fragment: Fragment, tag: String, addToBackStack: Boolean) {
    // replace drops whatever fragment frameContainer holds. When the transaction is put on the
    // back stack, Back restores that fragment. commit only schedules the change, so the new
    // fragment is not in place when this returns.
    val transaction = activity.supportFragmentManager.beginTransaction()
    transaction.replace(R.id.frameContainer, fragment, tag)
    if (addToBackStack) transaction.addToBackStack(tag)
    transaction.commit()
}

fun onRating(activity: Activity) {
    try {
        activity.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppLayer.instance.getPACKET_NAME()))
        )
    } catch (anfe: ActivityNotFoundException) {
        activity.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + AppLayer.instance.getPACKET_NAME())
            )
        )
    }
}

/**
 * The subject is the app name and the body is the store link. Wrapping the intent in a chooser
 * lets the user pick the target app each time.
 */
fun onShareApp(activity: Activity) {
    val intent = Intent(Intent.ACTION_SEND)
    intent.type = "text/plain"
    intent.putExtra(Intent.EXTRA_SUBJECT, AppLayer.instance.getAPP_NAME())
    intent.putExtra(
        Intent.EXTRA_TEXT,
        "https://play.google.com/store/apps/details?id=" + AppLayer.instance.getPACKET_NAME()
    )
    activity.startActivity(Intent.createChooser(intent, "Share"))
}

// The text colour stored by loadColorStartApp
fun textColorApp(): Int {
    var color = SharePreferencesManager.instance.getValue("text_color_firebase")
    // A missing or empty preference falls back to "#3C3E47". Any other string must be a colour
    // that parseColor accepts, or it throws IllegalArgumentException.
    if (TextUtils.isEmpty(color)) color = "#3C3E47"
    return Color.parseColor(color)
}

/**
 * The premium offer. Straight to the callback when premium is already active.
 */
fun onViewBanner(activity: Activity, callBack: ICallBackDismissDialog) {
    if (isActivatePurchase()) {
        callBack.onDismiss()
        return
    }
    // The width is a Double, for example 1080 px × 0.8 = 864.0.
    val width = activity.resources.displayMetrics.widthPixels * 0.8
    BillingManager.getInstance(activity).onViewPurchase(activity, width, callBack)
}

/**
 * True when premium; otherwise opens the shop and answers false.
 */
fun Activity.requestIAP(): Boolean {
    if (isActivatePurchase()) return true
    BillingManager.getInstance(this).onBillingManager(this, resources.displayMetrics.widthPixels * 0.8)
    return false
}

// Premium while the stored expiry is still ahead
fun isActivatePurchase(): Boolean {
    // The default of 0 makes "never bought" false. The comparison is strict, so an expiry equal to
    // the current time already counts as expired.
    val expiryTimeMillis = SharePreferencesManager.instance.getValue("expiryTimeMillis", 0L)
    return expiryTimeMillis > Calendar.getInstance().timeInMillis
}

fun BaseActivity.onCheckNetwork(type: Int) {
    AlertDialog.Builder(this)
        .setTitle("Notification")
        .setMessage("No network connection. Please check your connection and try again.")
        .setNegativeButton("Close") { dialog, _ -> dialog.dismiss() }
        .show()
}

/**
 * Gson serialises obj, and a null obj yields "null". If serialisation throws, obj's toString is
 * returned instead.
 */
fun toJson(any: Any, obj: Any?): String {
    return try {
        Gson().toJson(obj)
    } catch (e: Exception) {
        obj.toString()
    }
}

/**
 * Opens the feedback chat for this thread; the main screen gets result 5 when it closes.
 */
fun onSendFeedback(
    activity: Activity,
    idFeedback: String,
    status: String,
    information: String,
    timecreate: String,
    source: String,
    title: String
) {
    // These extras are keyed by name for FeedbackActivity, and "id_feedback" picks the thread.
    val intent = Intent(activity, FeedbackActivity::class.java)
    intent.putExtra("id_feedback", idFeedback)
    intent.putExtra("status", status)
    intent.putExtra("information", information)
    intent.putExtra("timecreate", timecreate)
    intent.putExtra("source", source)
    // The AppLayer flag is raised before the launch, so it is already true when the chat starts.
    AppLayer.instance.setOpenFeedbackActivity(true)
    activity.startActivityForResult(intent, 5)
}
