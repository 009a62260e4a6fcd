/*
 * Manages subscription purchases through a shared BillingClientLifecycle and shows the shop,
 * loading and notice dialogs around them. getInstance builds one instance, tied to the lifecycle
 * of the first FragmentActivity passed in. Each screen then calls setContextBingling to set the
 * context and payment listener that the billing callbacks use. onBillingManager shows either the
 * account-hold notice, the subscription list, or the shop dialog, whose package buttons start a
 * purchase through inAppBilling. The isClickPurchase flag lets the callbacks tell user-started
 * purchases apart, and hashPrice and days hold per-product price and duration text.
 */
package com.renvevan.uiapp.utils.billing

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.gson.Gson
import com.renvevan.nsfeedback.data.rest.exception.FeedbackNetworkUtil
import com.renvevan.uiapp.R
import com.renvevan.uiapp.ui.base.BaseActivity
import com.renvevan.uiapp.ui.base.ICallBackDismissDialog
import com.renvevan.uiapp.utils.AnalyticsUtils
import com.renvevan.uiapp.utils.SharePreferencesManager
import com.renvevan.uiapp.utils.billing.listener.BillingClientListener
import com.renvevan.uiapp.utils.billing.listener.OnPaymentListener
import com.renvevan.uiapp.utils.billing.restapi.PurchaseRespone
import com.renvevan.uiapp.utils.ext.isActivatePurchase
import com.renvevan.uiapp.utils.ext.onCheckNetwork
import com.renvevan.uiapp.utils.ext.toJson
import com.socks.library.KLog
import java.util.HashMap
import kotlin.math.roundToInt

class BillingManager(context: Context) {
    private var billingClientLifecycle: BillingClientLifecycle
    /**
     * Set by setContextBingling and cast to Activity inside the billing callbacks, so it must hold
     * an Activity before any callback arrives.
     */
    var contextDialog: Context? = null
    var readyToPurchase = false
    /**
     * Assigned only by inAppBilling; notiPurchaseError reads it, so calling that before any
     * purchase launch throws UninitializedPropertyAccessException.
     */
    lateinit var activity: Activity
    private var onPaymentListener: OnPaymentListener? = null
    /**
     * Product id to localized price text, filled by onSkuDetailsList; onViewPurchase fills the
     * price labels only once this map is non-empty.
     */
    val hashPrice = HashMap<String, String>()
    private val skuList = listOf("android.test.purchased","008_sub_01month","008_sub_01month_discount","008_sub_03months","008_sub_06months")
    /**
     * Product id to a day count as text, used by the success notice; only the three plain
     * subscription ids have entries.
     */
    private val days = HashMap<String, String>()
    /**
     * Holds the most recent loading dialog so the completion and error callbacks can dismiss it;
     * each dialogLoading call replaces it.
     */
    private var dialogLoading: Dialog? = null
    /**
     * Set by inAppBilling and cleared after a paid completion, so the loading dialog and the day
     * notice appear only for purchases the user started here.
     */
    private var isClickPurchase = false
    /**
     * Gates the account-hold notice so that only screens registered as the main activity show it
     * from a callback.
     */
    private var isMainActivity = false

    init {
        billingClientLifecycle = BillingClientLifecycle.getInstance(context, skuList)
        // The cast needs a FragmentActivity; observing its lifecycle lets the billing client
        // follow that activity's start and stop.
        val lifecycle: Lifecycle = (context as FragmentActivity).lifecycle
        lifecycle.addObserver(billingClientLifecycle)
        days["008_sub_01month"] = "30"
        days["008_sub_03months"] = "90"
        days["008_sub_06months"] = "180"

        billingClientLifecycle.listener = object : BillingClientListener{
            override fun onPurchaseSetupFinished(code: Int, msg: String) {
                Log.e("onPurchaseSetupFinished", msg)
            }

            override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
                Log.e("BillingManager", Gson().toJson(billingResult))
                // In Play Billing, response code 0 is OK, so the loading dialog covers only a
                // successful, user-started purchase while the completion result is pending.
                if(isClickPurchase && billingResult.responseCode == 0){
                    (contextDialog as Activity).runOnUiThread {
                        dialogLoading(contextDialog!!)
                    }
                }
            }

            override fun onPurchaseCompleted(purchaseRespone: PurchaseRespone?, productId: String) {
                try {
                    Log.e("onPurchaseCompleted","")
                    KLog.json(toJson(this, purchaseRespone))
                    // Premium state is stored and reported only when paymentState equals 1; other
                    // states fall through to the dialog dismissal.
                    if(purchaseRespone!!.paymentState == 1) {
                        SharePreferencesManager.getInstance().setValue("expiryTimeMillis", purchaseRespone.expiryTimeMillis)
                        (contextDialog as Activity).runOnUiThread {
                            onPaymentListener!!.onResponse(productId)
                        }
                        // Clearing acc_hold lets a later account hold show its notice again,
                        // because onPurchaseAccHold shows it only while this flag is false.
                        SharePreferencesManager.getInstance().setValue("acc_hold", false)
                        // Resetting the flag before posting the notice means one click produces at
                        // most one day notice, e.g. 008_sub_03months shows 90 days.
                        if(isClickPurchase) {
                            isClickPurchase = false
                            (contextDialog as Activity).runOnUiThread {
                                noticeDayPremium(contextDialog!!,days[productId]!!)
                            }
                        }
                        AnalyticsUtils.initAnalyticsEventNoParam(contextDialog!!, "log_PurchaseSuccess")
                    }
                    if(dialogLoading != null) dialogLoading!!.dismiss()
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }

            override fun onPurchaseError(code: Int, step: String, msg: String) {
                Log.e("onPurchaseError",step + ": "+ msg)
                if(dialogLoading != null) dialogLoading!!.dismiss()
            }

            override fun onPurchaseAccHold() {
                Log.e("BillingManager","onPurchaseAccHold")
                try {
                    (context as Activity).runOnUiThread {
                        val h = SharePreferencesManager.getInstance().getBoolean("acc_hold",false)
                        // Example: acc_hold false on the main screen, so the flag becomes true and
                        // the notice shows once; later hold callbacks skip it until a paid
                        // completion resets the flag.
                        if(isMainActivity) {
                            if (!h!!) {
                                SharePreferencesManager.getInstance().setValue("acc_hold", true)
                                showNoiceAccHold(contextDialog!!)
                            }
                        }
                    }
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }

            override fun onSkuDetailsList(skuDetailsList: MutableList<SkuDetails>) {
                // A repeated sku overwrites its earlier price, so the map keeps one price per
                // product id.
                skuDetailsList.forEach {
                    hashPrice[it.sku] = it.price
                }
            }

        }
    }

    /**
     * Because the manager is a singleton, each screen calls this to redirect the dialogs and the
     * payment listener to itself; the listener is force-unwrapped on completion.
     */
    fun setContextBingling(context: Context,isMainActivity: Boolean,onPaymentListener: OnPaymentListener) {
        this.contextDialog = context
        this.isMainActivity = isMainActivity
        this.onPaymentListener = onPaymentListener
    }

    private fun inAppBilling(productId: String, activity: Activity) {
        isClickPurchase = true
        this.activity = activity
        billingClientLifecycle.launchBillingFlow(activity, productId)
    }

    /**
     * Reuses the quiz confirmation layout with its note hidden and its progress shown, and is not
     * cancelable, so only the billing callbacks close it. Width is 80% of the screen, e.g. 1080 px
     * becomes 864.
     */
    fun dialogLoading(context: Context) {
        try {
            dialogLoading = Dialog(context)
            dialogLoading!!.setCancelable(false)
            dialogLoading!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialogLoading!!.setContentView(R.layout.view_confirm_start_quiz)
            val viewNode = dialogLoading!!.findViewById<ConstraintLayout>(R.id.viewNote)
            val progressBar = dialogLoading!!.findViewById<LinearLayout>(R.id.progressBar)
            progressBar.visibility = View.VISIBLE
            viewNode.visibility = View.GONE
            val width = (context.resources.displayMetrics.widthPixels * 0.80).roundToInt()

            dialogLoading!!.window!!.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
            dialogLoading!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialogLoading!!.show()
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
    /**
     * The dialog and its width come from activity, while the settings screen is opened with the
     * passed context.
     */
    fun notiPurchaseError(context: Context){
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.view_purchase_error)

        val btnNo = dialog.findViewById<TextView>(R.id.btnNo)
        val btnGoSetting = dialog.findViewById<TextView>(R.id.btnGoSetting)
        btnGoSetting.setOnClickListener {
            context.startActivity( Intent(Settings.ACTION_SETTINGS))
            dialog.dismiss()
        }
        btnNo.setOnClickListener {
            dialog.dismiss()
        }

        val width = (activity.resources.displayMetrics.widthPixels * 0.80).roundToInt()

        dialog.window!!.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    companion object {
        private var mInstance: BillingManager? = null

        /**
         * Synchronized so concurrent first calls build a single instance; later calls ignore their
         * context, leaving the instance tied to the first activity's lifecycle.
         */
        @Synchronized
        fun getInstance(context: Context): BillingManager {
            if (mInstance == null) {
                mInstance = BillingManager(context)
            }
            return mInstance ?: throw NullPointerException(
                "null cannot be cast to non-null type com.renvevan.uiapp.utils.billing.BillingManager"
            )
        }
    }

    /**
     * Not cancelable, so the user must pick a button; the positive one hands off to the
     * lifecycle's subscription management screen.
     */
    fun showNoiceAccHold(context: Context){
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Notification")
        builder.setMessage("There is a problem with your subscription. Click here to go to the Google Play subscription settings to fix your payment method.")
        builder.setCancelable(false)
        builder.setPositiveButton("Go to Play Store"){dialog, _ ->
            billingClientLifecycle.gotoManageSubscription()
            dialog.dismiss()
        }
        builder.setNegativeButton("Close"){dialog,_ ->
            dialog.dismiss()
        }

        val dialog = builder.create()
        dialog.show()
    }
    /**
     * Cancelable, with only a close button; days is shown as given, so a missing entry never
     * reaches here because the caller's lookup throws first.
     */
    fun noticeDayPremium(context: Context, days: String){
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Notification")
        builder.setMessage("You have activated the premium feature for $days days")
        builder.setNegativeButton("Close"){dialog,_ ->
            dialog.dismiss()
        }

        val dialog = builder.create()
        dialog.show()
    }

    /**
     * The order matters: an account hold takes priority over an active purchase, and the shop
     * opens only when neither applies. The empty dismiss callback means no follow-up is needed
     * here.
     */
    fun onBillingManager(activity: Activity, sizeDevice: Double){
        try {
            if(billingClientLifecycle.isAccHold){
                showNoiceAccHold(contextDialog!!)
                return
            }
            if(isActivatePurchase()){
                billingClientLifecycle.showAllSub()
                return
            }

            onViewPurchase(activity,sizeDevice, object : ICallBackDismissDialog {
                override fun onDismiss() {
                }
            })

        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * activity must be a BaseActivity, or the cast throws and the catch block still calls the
     * dismiss callback. Without loaded prices, the labels keep their layout text.
     */
    fun onViewPurchase(activity: Activity, sizeDevice: Double, iCallBack: ICallBackDismissDialog){
        try {
            val activityClass = activity as BaseActivity
            val dialog = Dialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.view_purchase)
            AnalyticsUtils.initAnalyticsEventNoParam(activity, "OpenShop")
            val btnPackage1 = dialog.findViewById<ConstraintLayout>(R.id.btnPackage1)
            val btnPackage2 = dialog.findViewById<ConstraintLayout>(R.id.btnPackage2)
            val btnPackage3 = dialog.findViewById<ConstraintLayout>(R.id.btnPackage3)
            val btnDay = dialog.findViewById<ConstraintLayout>(R.id.btn1Day)

            val btnLaster = dialog.findViewById<TextView>(R.id.btnLaster)
            val prosgressBar = dialog.findViewById<ProgressBar>(R.id.prosgressBar)

            if(hashPrice.size > 0){
                val tvPrice1 = dialog.findViewById<TextView>(R.id.tvPrice1)
                val tvPrice3 = dialog.findViewById<TextView>(R.id.tvPrice3)
                val tvPrice6 = dialog.findViewById<TextView>(R.id.tvPrice6)

                tvPrice1.text = "${hashPrice["008_sub_01month"]}/1 Month"
                tvPrice3.text = "${hashPrice["008_sub_03months"]}/3 Month"
                tvPrice6.text = "${hashPrice["008_sub_06months"]}/6 Month"
            }

            btnLaster.setOnClickListener {
                dialog.dismiss()
            }
            // Offline taps leave the dialog open and show the network notice. Online taps close it
            // first, then launch billing for the matching product.
            btnPackage1.setOnClickListener {
                if (!FeedbackNetworkUtil.isOnline()) {
                    activityClass.onCheckNetwork(1)
                } else {
                    dialog.dismiss()
                    inAppBilling("008_sub_01month", activity)
                }
            }
            btnPackage2.setOnClickListener {
                if (!FeedbackNetworkUtil.isOnline()) {
                    activityClass.onCheckNetwork(1)
                } else {
                    dialog.dismiss()
                    inAppBilling("008_sub_03months", activity)
                }
            }
            btnPackage3.setOnClickListener {
                if (!FeedbackNetworkUtil.isOnline()) {
                    activityClass.onCheckNetwork(1)
                } else {
                    dialog.dismiss()
                    inAppBilling("008_sub_06months", activity)
                }
            }
            // The one-day option is always hidden in this shop dialog.
            btnDay.visibility = View.GONE
            // Runs on every dismissal, whether from the later button, a package purchase or the
            // system, so the caller is notified exactly once per dialog.
            dialog.setOnDismissListener {
               iCallBack.onDismiss()
            }

            // sizeDevice is a width in pixels truncated toward zero, e.g. 900.7 gives 900.
            dialog.window!!.setLayout(sizeDevice.toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
        } catch (e: Exception) {
            // Notifying the caller on failure keeps it from waiting on a dialog that never
            // appeared.
            iCallBack.onDismiss()
            e.printStackTrace()
        }
    }

}
