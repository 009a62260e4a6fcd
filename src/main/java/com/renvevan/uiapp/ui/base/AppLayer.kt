/*
 * One instance, reached as instance or through getInstance, holds mutable fields that any screen
 * reads or writes without locking. checkDataApp fills the keys from the resources and keeps the
 * application context. getCountNoice loads those keys first when the feedback key is empty, then
 * fetches the unread count and announces it on the default EventBus. The @JvmField fields and the
 * explicit getters give Java code both field and method access.
 */
package com.renvevan.uiapp.ui.base

import android.content.Context
import android.text.TextUtils

import com.renvevan.nsfeedback.data.model.ResponeBase
import com.renvevan.nsfeedback.data.rest.FeedbackApiClient
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.model.english.Levels
import com.renvevan.uiapp.data.model.english.Topics
import com.renvevan.uiapp.utils.AnalyticsUtils

import org.greenrobot.eventbus.EventBus
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * App-wide state shared by the screens: the keys read from the string resources, the
 * notification state and the lists the exercise moves through.
 */
class AppLayer {
    @JvmField var APP_NAME = ""
    @JvmField var PACKET_NAME = ""
    @JvmField var APP_KEY_FEEDBACK = ""
    @JvmField var ID_ADMOD_BANNER = ""
    @JvmField var ID_ADMOD_Interstitial = ""
    @JvmField var ID_ADMOD_Rewarded = ""
    @JvmField var ID_ADMOD_Native = ""
    @JvmField var GMAIL_FEEDBACK = ""
    @JvmField var KEY_BILLING_BASE64 = ""
    @JvmField var IS_OPEN_APP = false
    @JvmField var id_feedback = ""
    @JvmField var notifi = false
    @JvmField var status = ""
    /**
     * The unread reply count from the last successful getCountNoice, or 0 before one succeeds.
     */
    @JvmField var COUT_NOTIFIACTION = 0
    @JvmField var timeStart = 0L
    @JvmField var isListQuizActivity = false
    @JvmField var isOpenFeedbackActivity = false
    @JvmField var itemsLesson: ArrayList<Topics>? = null
    @JvmField var itemsMixed: ArrayList<Levels>? = null

    // Application context, kept by checkDataApp for the analytics events
    private var context: Context? = null

    fun getAPP_KEY_FEEDBACK(): String = APP_KEY_FEEDBACK

    fun getID_ADMOD_BANNER(): String = ID_ADMOD_BANNER

    fun getID_ADMOD_Interstitial(): String = ID_ADMOD_Interstitial

    fun getID_ADMOD_Native(): String = ID_ADMOD_Native

    fun getAPP_NAME(): String = APP_NAME

    fun getPACKET_NAME(): String = PACKET_NAME

    fun getCOUT_NOTIFIACTION(): Int = COUT_NOTIFIACTION

    fun getId_feedback(): String = id_feedback

    fun setId_feedback(id_feedback: String) {
        this.id_feedback = id_feedback
    }

    fun getNotifi(): Boolean = notifi

    fun getStatus(): String = status

    fun setOpenFeedbackActivity(isOpenFeedbackActivity: Boolean) {
        this.isOpenFeedbackActivity = isOpenFeedbackActivity
    }

    /**
     * Reloads the keys from the string resources.
     */
    fun checkDataApp(context: Context) {
        // Stores the application context, so this long-lived instance holds on to no activity.
        this.context = context.applicationContext
        val resources = context.resources
        APP_NAME = resources.getString(R.string.app_name)
        // Comes from the running package rather than a resource, and RestAPI sends it as
        // package_name.
        PACKET_NAME = context.packageName
        APP_KEY_FEEDBACK = resources.getString(R.string.app_key_feedback)
        ID_ADMOD_BANNER = resources.getString(R.string.ID_ADMOD_BANNER)
        ID_ADMOD_Interstitial = resources.getString(R.string.ID_ADMOD_Interstitial)
        ID_ADMOD_Rewarded = resources.getString(R.string.ID_ADMOD_Rewarded)
        ID_ADMOD_Native = resources.getString(R.string.ID_ADMOD_Native)
        GMAIL_FEEDBACK = resources.getString(R.string.gmail_feedback)
        KEY_BILLING_BASE64 = resources.getString(R.string.key_billing_base64)
    }

    /**
     * Asks the support server for the unread replies, then posts "notifica" so the badge
     * refreshes. Errors are ignored.
     */
    fun getCountNoice(context: Context) {
        // An empty key means checkDataApp has not run yet in this process, so the keys are loaded
        // first and the request carries the key.
        if (TextUtils.isEmpty(APP_KEY_FEEDBACK)) checkDataApp(context)
        // No subscription is kept, so the request keeps running even after the calling screen
        // leaves.
        FeedbackApiClient.api().unread(APP_KEY_FEEDBACK)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ responeBase: ResponeBase ->
                COUT_NOTIFIACTION = responeBase.count
                // Subscribers match on this exact string. The count is not carried by the event,
                // so they read COUT_NOTIFIACTION, which is already set on the main thread.
                EventBus.getDefault().post("notifica")
            }, { throwable: Throwable? -> })
    }

    fun setEventClickNativeAds(name: String) {
        // Nothing is logged until checkDataApp has stored a context.
        context?.let { AnalyticsUtils.initAnalyticsEventNoParam(it, name) }
    }

    companion object {
        /**
         * Created when the class loads, and Java code reads it as AppLayer.instance.
         */
        @JvmField
        val instance = AppLayer()

        fun getInstance() = instance
    }
}
