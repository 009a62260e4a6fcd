/*
 * Loads and shows AdMob interstitial, native and banner ads, skipping every load when
 * isActivatePurchase() is true and calling AppLayer.checkDataApp instead when the needed unit ID
 * is empty. createInterstitialAd fills mInterstitialAd, and a failed load starts createNativeAd,
 * which fills adNativeView as a fallback. showInterstitial shows the interstitial if one is ready,
 * otherwise a dialog holding adNativeView, and closing either one starts the next interstitial
 * load. All state lives in mutable fields of the one instance from getInstance. initialize must
 * run before getInstance, because once getInstance has created the instance, initialize no longer
 * calls MobileAds.initialize.
 */
package com.renvevan.uiapp.utils.admod

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.renvevan.nsfeedback.data.rest.exception.FeedbackNetworkUtil
import com.renvevan.uiapp.R
import com.renvevan.uiapp.ui.base.AppLayer
import com.renvevan.uiapp.utils.SharePreferencesManager
import com.renvevan.uiapp.utils.ext.isActivatePurchase
import java.util.Calendar

class AdManager {

    /**
     * Keeps only the loader built by createNativeAd; createNativeAd2 and createNativeAd3 build
     * loaders without storing them.
     */
    private var adLoader: AdLoader? = null
    /**
     * A ready interstitial, set by a successful load; it is cleared when the ad shows, fails to
     * show or fails to load, so non-null means it can be shown now.
     */
    var mInterstitialAd: InterstitialAd? = null
    var countShow = 0
    /**
     * Starts at 1, is reset to 0 each time an interstitial is shown, and is raised by adIsLoaded
     * to pace when the next ad is due.
     */
    var countLoad = 1
    /**
     * Fallback native view filled by createNativeAd and shown by dialogNativeAds; it stays set
     * after being shown, so the same view can be shown again.
     */
    var adNativeView: NativeAdView? = null
    /**
     * Cached view for createNativeAd2; once set, later calls reuse it instead of requesting a new
     * ad.
     */
    var adNativeView2: NativeAdView? = null
    private var fullScreenContentCallback: FullScreenContentCallback? = null
    private var interstitialAdLoadCallback: InterstitialAdLoadCallback? = null
    private var timeLoad = false
    /**
     * When true, the next showInterstitial drops any loaded interstitial so the native fallback is
     * used, then resets the flag.
     */
    var isTestNativeAd = false
    /**
     * Set by createInterstitialAd before the load result is known; while false, showInterstitial
     * shows nothing.
     */
    private var isLoadInterstitialAd = false
    var isLoadBanner = false
    /**
     * Latched: once true it is not read from preferences again.
     */
    var isShowAttendance = false

    var isFistInterstitialAd = false

    /**
     * Every path through this method calls onClose on the callback, including the exception path.
     * When an interstitial is shown, onClose runs right after show() rather than on dismissal, so
     * the caller continues while the ad is on screen.
     */
    fun showInterstitial(activity: Activity, callBackInterstitialAd: ICallBackInterstitialAd?) {
        try {
            timeLoad = false
            // The check is on the banner unit ID. When it is empty, app data is rechecked and the
            // interstitial is dropped, so only the native dialog or a plain onClose can follow.
            if (TextUtils.isEmpty(AppLayer.getInstance().getID_ADMOD_BANNER())) {
                AppLayer.getInstance().checkDataApp(activity)
                mInterstitialAd = null
            } else {
                // Until createInterstitialAd has run at least once, nothing is shown and the
                // caller continues immediately.
                if (!isLoadInterstitialAd) {
                    callBackInterstitialAd?.onClose()
                    return
                }
                if (!isShowAttendance)
                    isShowAttendance = SharePreferencesManager.getInstance().isShowAttendance
                // A fresh callback is built on each call so that the reload after dismissal uses
                // this activity as its context.
                fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdFailedToShowFullScreenContent(error: AdError) {
                        mInterstitialAd = null
                        callBackInterstitialAd?.onClose()
                    }

                    // Records the dismissal time in AppLayer.timeStart and starts loading the next
                    // interstitial.
                    override fun onAdDismissedFullScreenContent() {
                        // Called when full screen content is dismissed.
                        AppLayer.getInstance().timeStart = Calendar.getInstance().timeInMillis
                        createInterstitialAd(activity)
                    }

                    override fun onAdClicked() {
                        super.onAdClicked()
                    }

                    // Cleared as soon as the ad is on screen, so the same ad object is never shown
                    // a second time.
                    override fun onAdShowedFullScreenContent() {
                        mInterstitialAd = null
                    }
                }
                mInterstitialAd?.fullScreenContentCallback = fullScreenContentCallback
            }
            if (isTestNativeAd) {
                mInterstitialAd = null
                isTestNativeAd = false
            }
            if (mInterstitialAd != null) {
                // Restarts the adIsLoaded count, so a few more calls are needed before adIsLoaded
                // reports the next ad as due.
                countLoad = 0
                mInterstitialAd?.show(activity)
                callBackInterstitialAd?.onClose()
            } else {
                // Fallback when no interstitial is ready. If the native load also failed or the
                // native ad was closed, the caller just gets onClose.
                if (adNativeView != null) {
                    dialogNativeAds(activity)
                }
                callBackInterstitialAd?.onClose()
            }
        } catch (e: Exception) {
            callBackInterstitialAd?.onClose()
            e.printStackTrace()
        }
    }

    /**
     * Each call raises countLoad. From the third count on, a load starts if no interstitial is
     * held, and from the fourth the method returns true. For example, after a show sets countLoad
     * to 0, the calls give 1, 2, 3 (load starts), then 4 (true). Nothing here resets the count, so
     * it keeps returning true until showInterstitial runs.
     */
    fun adIsLoaded(context: Context): Boolean {
        countLoad++
        Log.e("adIsLoaded", countLoad.toString())
        if (countLoad >= 3 && mInterstitialAd == null) {
            createInterstitialAd(context)
        }
        return countLoad >= 4
    }

    /**
     * Requests a new interstitial into mInterstitialAd. The result arrives later through the
     * callback, so callers must not expect the ad to be ready when this returns.
     */
    fun createInterstitialAd(context: Context) {
        try {
            if (!isActivatePurchase()) {
                if (TextUtils.isEmpty(AppLayer.getInstance().getID_ADMOD_Interstitial())) {
                    AppLayer.getInstance().checkDataApp(context)
                    mInterstitialAd = null
                }
                // Create Interstitial Ad Object
                isLoadInterstitialAd = true
                val loadCallback = object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        // Ad successfully loaded
                        mInterstitialAd = interstitialAd
                    }

                    // A failed interstitial load starts a native ad load, so showInterstitial has
                    // a dialog fallback.
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        mInterstitialAd = null
                        createNativeAd(context)
                        Log.e("mInterstitialAd", "onAdDismissedFullScreenContent")
                    }
                }
                interstitialAdLoadCallback = loadCallback
                InterstitialAd.load(
                    context,
                    AppLayer.getInstance().getID_ADMOD_Interstitial(),
                    AdRequest.Builder().build(),
                    loadCallback
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Loads one native ad into adNativeView. onAdLoaded hands the view to the optional callback
     * with !!, so that path depends on forNativeAd having already set the field.
     */
    fun createNativeAd(
        context: Context,
        callBackNativeAd: ICallBackNativeAd? = null
    ) {
        try {
            if (!isActivatePurchase()) {
                if (TextUtils.isEmpty(AppLayer.getInstance().getID_ADMOD_Native())) {
                    AppLayer.getInstance().checkDataApp(context)
                } else {
                    adLoader = AdLoader.Builder(
                        context,
                        AppLayer.getInstance().getID_ADMOD_Native()
                    )
                        .forNativeAd { nativeAd ->
                            // Show the ad.
                            val view =
                                LayoutInflater.from(context).inflate(R.layout.view_ad_native, null)
                            // Each successful load replaces the previous fallback view with a
                            // newly inflated one.
                            adNativeView = view as NativeAdView
                            populateNativeAdView(nativeAd, adNativeView!!)
                        }
                        .withAdListener(object : AdListener() {
                            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                                // A failed load clears the fallback, so showInterstitial then only
                                // calls onClose.
                                adNativeView = null
                                Log.e(
                                    "adNativeView",
                                    "failed " + AppLayer.getInstance().getID_ADMOD_Native()
                                )
                            }

                            override fun onAdOpened() {
                                super.onAdOpened()
                            }

                            override fun onAdClicked() {
                                super.onAdClicked()
                            }

                            // Closing the native ad drops it, so no dialog is offered until
                            // another native load succeeds.
                            override fun onAdClosed() {
                                super.onAdClosed()
                                adNativeView = null
                                Log.e("adNativeView", "onAdClosed")
                            }

                            override fun onAdLoaded() {
                                super.onAdLoaded()
                                Log.e("load NativeAd ", " success ")
                                if (callBackNativeAd != null)
                                    callBackNativeAd.onSuccess(adNativeView!!)
                            }
                        })
                        .build()
                    adLoader?.loadAd(AdRequest.Builder().build())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Loads a native ad into adNativeView2 once and then keeps serving that same view. Only a load
     * failure clears the field, so visibilityContent takes effect only on the call that first
     * builds the view.
     */
    fun createNativeAd2(
        context: Context,
        visibilityContent: Int = View.VISIBLE,
        nativeView: ((NativeAdView) -> Unit)? = null
    ) {
        try {
            if (!isActivatePurchase()) {
                if (TextUtils.isEmpty(AppLayer.getInstance().getID_ADMOD_Native())) {
                    AppLayer.getInstance().checkDataApp(context)
                } else {
                    // Reuse the already loaded native ad view
                    if (adNativeView2 != null) {
                        if (nativeView != null)
                            nativeView.invoke(adNativeView2!!)
                        return
                    }

                    AdLoader.Builder(
                        context,
                        AppLayer.getInstance().getID_ADMOD_Native()
                    )
                        .forNativeAd { nativeAd ->
                            val view =
                                LayoutInflater.from(context).inflate(R.layout.view_ad_native, null)
                            adNativeView2 = view as NativeAdView
                            populateNativeAdView(nativeAd, adNativeView2!!, visibilityContent)
                        }
                        .withAdListener(object : AdListener() {
                            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                                adNativeView2 = null
                                Log.e(
                                    "adNativeView",
                                    "failed " + AppLayer.getInstance().getID_ADMOD_Native()
                                )
                            }

                            override fun onAdLoaded() {
                                super.onAdLoaded()
                                Log.e("load NativeAd ", " success ")
                                if (nativeView != null)
                                    nativeView.invoke(adNativeView2!!)
                            }
                        })
                        .build()
                        .loadAd(AdRequest.Builder().build())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike createNativeAd2, nothing is cached: each call sends a new request and inflates a new
     * view, which is delivered only through nativeView.
     */
    fun createNativeAd3(
        context: Context,
        visibilityContent: Int = View.VISIBLE,
        nativeView: ((NativeAdView) -> Unit)? = null
    ) {
        try {
            if (!isActivatePurchase()) {
                if (TextUtils.isEmpty(AppLayer.getInstance().getID_ADMOD_Native())) {
                    AppLayer.getInstance().checkDataApp(context)
                } else {

                    // This local shadows the adNativeView field, so loads here never touch the
                    // interstitial fallback.
                    var adNativeView: NativeAdView? = null
                    AdLoader.Builder(
                        context,
                        AppLayer.getInstance().getID_ADMOD_Native()
                    )
                        .forNativeAd { nativeAd ->
                            val view =
                                LayoutInflater.from(context).inflate(R.layout.view_ad_native, null)
                            adNativeView = view as NativeAdView
                            populateNativeAdView(nativeAd, adNativeView!!, visibilityContent)
                        }
                        .withAdListener(object : AdListener() {
                            override fun onAdLoaded() {
                                super.onAdLoaded()
                                Log.e("load NativeAd ", " success ")
                                if (nativeView != null)
                                    nativeView.invoke(adNativeView!!)
                            }
                        })
                        .build()
                        .loadAd(AdRequest.Builder().build())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Binds each asset view by ID from R.layout.view_ad_native and fills it from the ad. Each
     * optional asset is hidden when the ad lacks it. The !! accesses require every listed ID to
     * exist in the layout. Text assets use INVISIBLE to keep their space, while the icon uses GONE
     * and collapses.
     */
    private fun populateNativeAdView(
        nativeAd: NativeAd,
        adView: NativeAdView,
        visibilityContent: Int = View.VISIBLE
    ) {
        // Set the media view.
        adView.mediaView = adView.findViewById(R.id.ad_media)

        // Set other ad assets.
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.priceView = adView.findViewById(R.id.ad_price)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.storeView = adView.findViewById(R.id.ad_store)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)
        // Shows or hides the layout's viewContent block as the caller requests; the default is
        // VISIBLE.
        adView.findViewById<LinearLayout>(R.id.viewContent).visibility = visibilityContent

        (adView.headlineView as TextView).text = nativeAd.headline

        if (nativeAd.body == null) {
            adView.bodyView!!.visibility = View.INVISIBLE
        } else {
            adView.bodyView!!.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }

        if (nativeAd.callToAction == null) {
            adView.callToActionView!!.visibility = View.INVISIBLE
        } else {
            adView.callToActionView!!.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = nativeAd.callToAction
        }

        if (nativeAd.icon == null) {
            adView.iconView!!.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(nativeAd.icon!!.drawable)
            adView.iconView!!.visibility = View.VISIBLE
        }

        // ad_price
        if (nativeAd.price == null) {
            adView.priceView!!.visibility = View.INVISIBLE
        } else {
            adView.priceView!!.visibility = View.VISIBLE
            (adView.priceView as TextView).text = nativeAd.price
        }

        // ad_store
        if (nativeAd.store == null) {
            adView.storeView!!.visibility = View.INVISIBLE
        } else {
            adView.storeView!!.visibility = View.VISIBLE
            (adView.storeView as TextView).text = nativeAd.store
        }

        // ad_stars: only ratings of 3.0 and above are shown
        if (nativeAd.starRating == null) {
            adView.starRatingView!!.visibility = View.INVISIBLE
        } else if (nativeAd.starRating!! < 3.0) {
            adView.starRatingView!!.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
            adView.starRatingView!!.visibility = View.VISIBLE
        }

        // ad_advertiser
        if (nativeAd.advertiser == null) {
            adView.advertiserView!!.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView!!.visibility = View.VISIBLE
        }
        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd)
    }

    /**
     * Shows the fallback native view inside a dialog with a close button. Closing the dialog in
     * any way starts a new interstitial load.
     */
    private fun dialogNativeAds(context: Context) {
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.view_native_ads)
        val tvClose = dialog.findViewById<TextView>(R.id.btnClose)
        val adNative = dialog.findViewById<FrameLayout>(R.id.adNative)
        // showInterstitial only calls this after checking adNativeView for null.
        val adNativeShow = adNativeView!!
        val mediaAd = adNativeShow.findViewById<MediaView>(R.id.ad_media)
        // The media view is forced visible here, whatever state it was left in.
        mediaAd.visibility = View.VISIBLE
        // Clears the frame before the ad view is attached.
        adNative.removeAllViews()
        // The ad may still sit in the dialog that showed it before
        (adNativeShow.parent as? ViewGroup)?.removeView(adNativeShow)
        adNative.addView(adNativeShow)
        tvClose.setOnClickListener {
            dialog.dismiss()
        }
        // A transparent background and full-width layout keep the dialog from drawing its own
        // frame around the ad.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.setOnDismissListener {
            createInterstitialAd(context)
        }
        dialog.show()
    }

    interface ICallBackNativeAd {
        fun onSuccess(adView: NativeAdView)
    }

    /**
     * onResultSize is called synchronously, before the load result, while onSuccess or onFailed
     * comes later from the listener.
     */
    interface ICallBackBannerAd {
        fun onResultSize(adSize: AdSize)
        fun onSuccess(adView: AdView)
        fun onFailed()
    }

    /**
     * When offline, or when the banner ID is empty, the method returns without calling the
     * callback. A purchase leads to onFailed. The cast to Activity throws for any other Context,
     * and the catch only prints that exception, so no callback follows.
     */
    fun getBannerView(context: Context, callBack: ICallBackBannerAd, isRetry: Boolean = false) {
        try {
            if(!FeedbackNetworkUtil.isOnline()) return
            if (!isActivatePurchase()) {
                if (TextUtils.isEmpty(AppLayer.getInstance().getID_ADMOD_BANNER())) {
                    AppLayer.getInstance().checkDataApp(context)
                } else {
                    isLoadBanner = true
                    Log.e(TAG_Banner, (context as Activity).localClassName + " ")
                    val adView: AdView = AdView(context)
                    adView.adUnitId = AppLayer.getInstance().getID_ADMOD_BANNER()
                    val adRequest: AdRequest = AdRequest.Builder().build()
                    val adSize: AdSize = getAdSize(context)
                    adView.setAdSize(adSize)
                    adView.loadAd(adRequest)
                    // The size is reported and the listener attached only after loadAd has been
                    // called on the new view.
                    callBack.onResultSize(adSize)
                    adView.adListener = object : AdListener() {
                        override fun onAdLoaded() {
                            super.onAdLoaded()
                            Log.e(TAG_Banner, "Load onSuccess")
                            callBack.onSuccess(adView)
                        }

                        override fun onAdOpened() {
                            super.onAdOpened()
                            Log.e(TAG_Banner, "onAdOpened")
                        }

                        // Failures get one retry while online: the first failure calls this method
                        // again with isRetry true, which builds a fresh AdView. A second failure,
                        // or a failure while offline, reaches onFailed.
                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            super.onAdFailedToLoad(loadAdError)
                            Log.e("Banner", "onAdFailedToLoad " + AppLayer.getInstance().getID_ADMOD_BANNER())
                            // One retry while online, then the failure is reported
                            if(FeedbackNetworkUtil.isOnline() && !isRetry)
                                getBannerView(context, callBack, true)
                            else callBack.onFailed()
                        }
                    }
                }
            } else {
                callBack.onFailed()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The tablet string and package name are only logged, and the method always returns
     * SMART_BANNER.
     */
    private fun getAdSize(context: Activity): AdSize {
        val isTablet = context.resources.getString(R.string.isTablet)
        Log.e("isTablet", isTablet)
        Log.e("AdSize", context.packageName)

        return AdSize.SMART_BANNER
    }

    companion object {

        private var singleton: AdManager? = null

        /**
         * Creates the instance and initializes the Mobile Ads SDK, but only if no instance exists
         * yet.
         */
        fun initialize(
            context: Context
        ) {
            if (singleton == null) {
                MobileAds.initialize(context)
                singleton = AdManager()
            }
        }

        /**
         * Creates the instance lazily without initializing the Mobile Ads SDK.
         */
        fun getInstance(): AdManager {
            if (singleton == null) {
                singleton = AdManager()
            }
            return singleton!!
        }
    }

    /**
     * Log tag used by the banner path.
     */
    val TAG_Banner = "Banner_ADS"

    /**
     * Tells the caller that the ad flow is finished, whether or not an ad was shown.
     */
    interface ICallBackInterstitialAd {
        fun onClose()
    }

}
