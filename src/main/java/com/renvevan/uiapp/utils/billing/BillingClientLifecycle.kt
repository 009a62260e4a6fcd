/*
 * Wraps a Play Billing client in a lifecycle observer that connects on ON_CREATE, closes on
 * ON_DESTROY, and reports billing events to a BillingClientListener. Once setup succeeds, it loads
 * the subscription product details for skuList and queries existing subscription purchases.
 * Purchases from that query, from onPurchasesUpdated and from the already-owned path all pass
 * through handlePurchases, which checks signatures, acknowledges through confrimPurchase and hands
 * each accepted purchase to infoPurchase. infoPurchase saves the token and product id to
 * preferences and checks them with BilingApi; the response then leads either to one more
 * confrimPurchase or to onPurchaseCompleted plus the isAccHold check. getInstance shares a single
 * instance, and launchBillingFlow needs the product details to be loaded first.
 */
package com.renvevan.uiapp.utils.billing

import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.renvevan.uiapp.ui.base.AppLayer
import com.renvevan.uiapp.utils.SharePreferencesManager
import com.renvevan.uiapp.utils.billing.listener.BillingClientListener
import com.renvevan.uiapp.utils.billing.restapi.BilingApi
import com.renvevan.uiapp.utils.billing.restapi.PurchaseRespone
import com.renvevan.uiapp.utils.ext.toJson
import com.socks.library.KLog

import java.io.IOException
import java.util.Calendar

/**
 * Receives both purchase updates and connection setup results itself, since create passes this as
 * the purchases listener and as the connection state listener.
 */
class BillingClientLifecycle(
    context: Context,
    skuList: List<String>
    ) :
    LifecycleObserver,
    PurchasesUpdatedListener,
    BillingClientStateListener {
    val purchases = MutableLiveData<List<Purchase>>()
    val skusWithSkuDetails = MutableLiveData<Map<String, SkuDetails>>()

    /**
     * Dereferenced with !! in the error and setup callbacks, so it must be set through
     * setBillingClientListener before the connection finishes or the setup callback throws.
     */
    var listener: BillingClientListener?=null
    /**
     * Empty until launchBillingFlow or infoPurchase sets it; handlePurchases uses emptiness to
     * choose its branch, and while it is empty purchases skip the state check and the acknowledge
     * step.
     */
    var productId=""
    /**
     * Copied once in init from AppLayer and used as the public key in verifyValidSignature.
     */
    var keyBillingBase64=""
    /**
     * Kept for the instance's whole life; gotoManageSubscription, showAllSub and infoPurchase cast
     * it to Activity, so it must be an Activity for those calls.
     */
    var context: Context? = context
    var skuList: List<String>? = skuList
    fun setBillingClientListener(listener: BillingClientListener){
        this.listener=listener
    }
    init {
        keyBillingBase64=AppLayer.instance.KEY_BILLING_BASE64
    }
    /**
     * Built in create, so destroy, launchBillingFlow or any query called before ON_CREATE throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var billingClient: BillingClient
    /**
     * Null until querySkuDetails runs, then replaced by the async result that launchBillingFlow
     * searches by product id.
     */
    private var productDetails: ArrayList<ProductDetails>? =null
     /**
      * Set to true by updateIsAccHold and never reset in this class.
      */
     var isAccHold=false
     /**
      * Guards infoPurchase so that its extra acknowledge branch runs at most once per instance.
      */
     var isConfirmPurchase=false
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun create() {
        Log.d(TAG, "ON_CREATE")
        // A new client is built on every ON_CREATE with this as the purchase listener;
        // enablePendingPurchases lets pending transactions be reported to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context!!)
            .setListener(this).enablePendingPurchases().build()

        if (!billingClient.isReady) {
            Log.d(TAG, "BillingClient: Start connection...")
            // A freshly built client is not ready, so this branch normally runs and the result
            // arrives in onBillingSetupFinished.
            billingClient.startConnection(this)
        } else listener!!.onPurchaseError(
            BillingClient.BillingResponseCode.ERROR,
            "create",
            "BillingClient connection error"
        )
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        Log.d(TAG, "ON_DESTROY")
        try {
            // Clears app-wide flags in AppLayer and dismisses every notification of this app; any
            // failure here is printed and does not stop the connection from closing below.
            AppLayer.instance.IS_OPEN_APP=false
            AppLayer.instance.notifi=false
            AppLayer.instance.id_feedback=""
            val notificationManager =
                context!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancelAll()
        }catch (e:Exception){e.printStackTrace()}

        // Closes only a ready client; because create builds a new one each time, a later ON_CREATE
        // starts from a fresh client.
        if (billingClient.isReady) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection")
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.endConnection()
        }
    }
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        Log.d(TAG, "onBillingSetupFinished: $responseCode $debugMessage")
        // On OK both queries are started asynchronously, so the listener may hear about setup
        // before their results arrive.
        if (responseCode == BillingResponseCode.OK) {
            querySkuDetails()
            queryPurchases()
            listener!!.onPurchaseSetupFinished(responseCode,debugMessage)
        } else {

            listener!!.onPurchaseError(responseCode,"onBillingSetupFinished",debugMessage)
        }
    }

    override fun onBillingServiceDisconnected() {
        // Only logs; no reconnect is attempted, so later calls see isReady false and report errors
        // instead.
        Log.d(TAG, "onBillingServiceDisconnected")
    }

    /**
     * Loads the [ProductDetails] of the subscriptions in [skuList], which are needed to
     * launch a purchase. The result is stored asynchronously in [productDetails].
     */
    private fun querySkuDetails() {
        Log.d(TAG, "querySkuDetails")

        val skuList2 = ArrayList<QueryProductDetailsParams.Product>()
        // Every id in skuList becomes a subscription product query; skuList must be non-null here.
        for( skuId in skuList!!){
            skuList2.add(
                QueryProductDetailsParams.Product.newBuilder().setProductId(skuId)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build())
        }
        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(
                    skuList2
                )
                .build()
        // Reset to empty before the async call, so launchBillingFlow sees an empty list until the
        // callback replaces it; the callback does not look at billingResult.
        productDetails  =ArrayList()
        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
            productDetails = ArrayList(productDetailsList)

        }
    }

    /**
     * Query Google Play Billing for existing purchases.
     *
     * New purchases will be provided to the PurchasesUpdatedListener.
     * When there are none, the last saved purchase is checked with the billing api.
     */
    private fun queryPurchases() {
        try {
            Log.d(TAG, "queryPurchases: isReady " + billingClient.isReady)
            // Reports an error and returns when the connection is gone, so no query is sent.
            if (!billingClient.isReady) {
                listener!!.onPurchaseError(
                    BillingClient.BillingResponseCode.ERROR,
                    "queryPurchases",
                    "BillingClient is not ready"
                )
                return
            }
            // Query for subscription purchases
            billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS)
                    .build()
            ) { billingResult4: BillingResult, purchaseList: List<Purchase> ->
                Log.d(
                    TAG,
                    "queryPurchases: $purchaseList ${billingResult4.responseCode} "
                )
                // When the device reports no subscription, the token and product id saved earlier
                // by infoPurchase are checked instead, so the last known subscription can still
                // reach updateIsAccHold.
                if (purchaseList.isEmpty()) {

                    var ptk = SharePreferencesManager.instance.getValue("purchaseToken")
                    var prodID = SharePreferencesManager.instance.getValue("productId")
                    Log.d(TAG, "queryPurchases $prodID $ptk")
                    var maxm = 0

                    val convert = HashMap<String, Int>()
                    convert["008_sub_01month"] = 1
                    convert["008_sub_03months"] = 3
                    convert["008_sub_06months"] = 6
                for (purchase in purchaseList) {

                    for (p in purchase.products) {
                        var month=convert.get(p)!!
                        if (maxm < month) {
                            prodID = p
                            ptk = purchase.purchaseToken
                            maxm=month
                        }
                    }

                }

                    // The api is called only when both saved values are non-empty;
                    // TextUtils.isEmpty treats null as empty, which is what lets the !! below
                    // hold.
                    if (!TextUtils.isEmpty(ptk) && !TextUtils.isEmpty(prodID)) {
                        Log.d(TAG, "start call api Billing")
                        val packageName = context!!.packageName
                        BilingApi(prodID!!, packageName, ptk!!,object : BilingApi.ListenInfoPurchase{
                            override fun onResponsePurchase(purchaseRespone: PurchaseRespone) {
                                updateIsAccHold(purchaseRespone)
                            }

                        } )

                    }

                } else {
                    Log.d(TAG, "queryPurchases: $purchaseList")
                    // Purchases returned by this query are treated the same way as new ones from
                    // onPurchasesUpdated.
                    handlePurchases(purchaseList)
                }
            }
        } catch (e: Exception) {

            e.printStackTrace()
        }
    }




    /**
     * Called by the Billing Library when new purchases are detected.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {try {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        Log.d(TAG, "onPurchasesUpdated: $responseCode $debugMessage ")
        // The listener sees every result, including cancels and errors, before this method handles
        // it.
        listener!!.onPurchasesUpdated(billingResult,purchases)
        when (responseCode) {

            // On OK the list goes to handlePurchases; a null list makes the !! throw, and the
            // outer catch prints it.
            BillingResponseCode.OK -> handlePurchases(purchases!!)

            BillingResponseCode.USER_CANCELED -> Log.i(
                TAG,
                "onPurchasesUpdated: User canceled the purchase"
            )

            BillingResponseCode.ITEM_ALREADY_OWNED -> {
                // The update carries no purchase for an already-owned item, so current
                // subscriptions are fetched and handled instead.
                billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS)
                        .build()
                ) { _, purchaseList -> handlePurchases(purchaseList) }
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item")
            }

            BillingResponseCode.DEVELOPER_ERROR -> Log.e(
                TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
            )
        }
    }catch (e:Exception){e.printStackTrace()}
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     */
    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        var base64Key: String
        var result=false
        try {
            // Returns whatever Security().verifyPurchase returns; only IOException is caught here,
            // reporting an error and returning false, while any other exception propagates to the
            // caller.
            base64Key =
                keyBillingBase64

                result= Security().verifyPurchase(
                base64Key,
                signedData,
                signature
            )

        } catch (e: IOException) {
            listener!!.onPurchaseError(
                BillingClient.BillingResponseCode.ERROR,
                "verifyValidSignature: error ",
                "Verify that the purchase failed"
            )
            return false
        }
        return result
    }

    fun confrimPurchase(purchase:Purchase){
        val acknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
        // Acknowledges by purchase token; only an OK result continues to infoPurchase, and any
        // other result is neither reported nor retried.
        billingClient.acknowledgePurchase(acknowledgePurchaseParams) {
                billingResult2: BillingResult ->
            if (billingResult2.responseCode == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, " handlePurchases new item "+purchase)
                infoPurchase(purchase)
            }
        }


    }
    /**
     * Verifies and acknowledges the purchases, then checks them with the billing api.
     */
    private fun handlePurchases(purchases: List<Purchase>) {
       Log.d(TAG, "handlePurchases: $purchases")

        // Returns at the first purchase whose signature fails, so any purchases after it in the
        // list are not processed.
        for (purchase in purchases) {
              // With no productId set, each purchase is verified and sent to infoPurchase whatever
              // its state or acknowledgement.
              if(TextUtils.isEmpty(productId)){
                  Log.d(TAG, "productId null")
                  if (!verifyValidSignature(purchase.originalJson, purchase.signature)) {
                      // Invalid purchase
                      listener!!.onPurchaseError(
                          BillingClient.BillingResponseCode.ERROR,
                          "handlePurchases: verifyValidSignature",
                          "Error Invalid Purchase"
                      )
                      return
                  }
                  infoPurchase(purchase)

              }else {

                  Log.d(TAG, "handlePurchases: purchaseState " + purchase.purchaseState)
                  // Only PURCHASED ones are verified and then either acknowledged, which reaches
                  // infoPurchase once acknowledgement succeeds, or, if already acknowledged, sent
                  // straight to infoPurchase.
                  if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                      var signedData = purchase.originalJson
                      var signature = purchase.signature
                      if (!verifyValidSignature(signedData, signature)) {
                          // Invalid purchase
                          listener!!.onPurchaseError(
                              BillingClient.BillingResponseCode.ERROR,
                              "handlePurchases: verifyValidSignature",
                              "Error Invalid Purchase"
                          )
                          return
                      }
                      if (!purchase.isAcknowledged) {
                          confrimPurchase(purchase)
                      }else {
                          Log.d(TAG, " handlePurchases "+purchase)
                          infoPurchase(purchase)
                      }
                  } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                      // Pending and unspecified purchases are only logged; they reach
                      // handlePurchases again through a later update or query.
                      Log.e(
                          TAG,
                          "Purchase is Pending. Please complete Transaction"
                      )
                  } else if (purchase.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                      Log.e(TAG, "Purchase Status Unknown")
                  }

              }

        }
    }

    fun launchBillingFlow(activity: Activity, id: String) {try {
        // Stored first so that the purchase coming back through onPurchasesUpdated takes the
        // state-checking branch of handlePurchases.
        productId = id
        if (billingClient.isReady) {
            var itm=0
            var productDetails2: ProductDetails? = null
            // If several entries match id the last one wins; if none match, itm stays 0 and
            // productDetails2 stays null, so the !! at setProductDetails throws and the catch
            // prints it.
            productDetails!!.forEach {
                if(it.productId==id){
                    itm=productDetails?.indexOf(it)!!
                    productDetails2=it
                }
            }
            KLog.json(toJson(this,productDetails2))

            // Reads the first offer of the entry at itm; an empty list makes get throw, and a
            // product without offers makes the !! throw, and both reach the catch.
            val offerToken = productDetails!!.get(itm).subscriptionOfferDetails?.get(0)?.offerToken!!

            val productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                    .setProductDetails(productDetails2!!)
                    // to get an offer token, call ProductDetails.subscriptionOfferDetails()
                    // for a list of offers that are available to the user
                    .setOfferToken(offerToken)
                    .build()
            )

            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()

            // Launch the billing flow
            val billingResult = billingClient.launchBillingFlow(activity, billingFlowParams)
            val responseCode = billingResult.responseCode
            val debugMessage = billingResult.debugMessage
            Log.d(TAG, "launchBillingFlow: BillingResponse $responseCode $debugMessage")
        } else listener!!.onPurchaseError(
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
            "launchBillingFlow",
            "billing service was disconnectd, please try again"
        )
    }catch (e:Exception){e.printStackTrace()}
    }

    fun gotoManageSubscription(){
        // Opens the Play subscription page for the product id saved by infoPurchase; context must
        // be an Activity.
        val packageName=(context as Activity).packageName
        val ptk = SharePreferencesManager.instance.getValue("productId")
        Log.d(TAG, "gotoManageSubscription: $packageName")
        val intent = Intent(Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/account/subscriptions?sku="+ptk+"&package="+packageName))
        (context as Activity).startActivity(intent)
    }

    fun showAllSub(){
        // Opens the general subscription list, with no product or package chosen; the log tag is
        // shared with gotoManageSubscription.
        val packageName=(context as Activity).packageName
        Log.d(TAG, "gotoManageSubscription: $packageName")
        val intent = Intent(Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/account/subscriptions"))
        (context as Activity).startActivity(intent)
    }

    private fun infoPurchase(purchase:Purchase){
        try {
            KLog.json("infoPurchase",toJson(this,purchase))
            KLog.json("infoPurchase",toJson(this,purchase.products))
            var prodID = ""
            var maxm = 0

            // Ranks the purchase's product ids by month count and keeps the largest. Example:
            // products 008_sub_01month and 008_sub_06months raise maxm from 0 to 1 and then to 6,
            // so prodID ends as the six-month id. An id missing from the map makes get return
            // null, the !! throws, and the catch skips both saving and the api call.
            val convert = HashMap<String, Int>()
            convert["008_sub_01month"] = 1
            convert["008_sub_03months"] = 3
            convert["008_sub_06months"] = 6
                for (p in purchase.products) {
                    var month=convert.get(p)!!
                    if (maxm < month) {
                        prodID = p
                        maxm=month
                    }
                }
            // Saved before the api call so queryPurchases can fall back to these values when the
            // device reports no purchase.
            SharePreferencesManager.instance.setValue("purchaseToken",purchase.purchaseToken)
            SharePreferencesManager.instance.setValue("productId",prodID)
            (context as Activity).runOnUiThread({
                BilingApi(prodID,purchase.packageName,purchase.purchaseToken,object : BilingApi.ListenInfoPurchase{
                    override fun onResponsePurchase(purchaseRespone: PurchaseRespone) {

                        // The first time isConfirmPurchase holds, the flag is set and
                        // confrimPurchase runs again; its OK result comes back here, where the
                        // flag sends it to the else branch, so completion is reported on that
                        // second pass.
                        if(isConfirmPurchase(purchaseRespone)&&!isConfirmPurchase){
                            isConfirmPurchase=true
                            Log.d(TAG, "confirmPurchase: false" )
                            // Setting productId here makes later calls to handlePurchases use the
                            // state-checking branch.
                            productId=prodID
                            confrimPurchase(purchase)
                        }else {
                            listener!!.onPurchaseCompleted(purchaseRespone, prodID)
                            updateIsAccHold(purchaseRespone)
                        }

                    }

                } )
            })
        }catch (e:Exception){e.printStackTrace()}
    }


    fun updateIsAccHold(purchaseRespone: PurchaseRespone)  {
        val calender: Calendar = Calendar.getInstance()
        val timesnow: Long = calender.timeInMillis
        Log.d(TAG, "updateIsAccHold ${purchaseRespone.paymentState} ${purchaseRespone.autoRenewing}" )
        // Needs all three conditions: expiryTimeMillis before now, paymentState equal to 0 and
        // autoRenewing true. Example: expiry 1000 ms and now 2000 ms with the other two met sets
        // the flag and notifies the listener.
        if(purchaseRespone.expiryTimeMillis<timesnow&&purchaseRespone.paymentState==0 &&purchaseRespone.autoRenewing==true){
            isAccHold=true
            listener!!.onPurchaseAccHold()
        }
        Log.d(TAG, "updateIsAccHold ${isAccHold}" )
    }

    /**
     * Uses the same test as updateIsAccHold except that expiry must come after now, so for one
     * response at most one of the two holds, and neither holds when expiry equals now.
     */
    fun isConfirmPurchase(purchaseRespone: PurchaseRespone):Boolean {
        val calender: Calendar = Calendar.getInstance()
        val timesnow: Long = calender.timeInMillis
        return purchaseRespone.expiryTimeMillis>timesnow&&purchaseRespone.paymentState==0 && purchaseRespone.autoRenewing==true
    }

    companion object {
        private const val TAG = "BillingLifecycle"

        /**
         * Keeps the first caller's context for as long as INSTANCE holds the instance.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var INSTANCE: BillingClientLifecycle? = null

        /**
         * The volatile read skips the lock once INSTANCE is set; later calls get the first
         * instance back and ignore their own context and skuList.
         */
        fun getInstance(context: Context, skuList: List<String>): BillingClientLifecycle =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: BillingClientLifecycle(context, skuList).also { INSTANCE = it }
            }
    }


}
