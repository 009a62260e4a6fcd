/*
 * Hosts the app's fragments under a shared top bar, with a notice view and an ad banner kept in
 * step with events and purchases. onCreate sets up preferences, the database and feedback
 * networking first, then the top bar and HomeFragment, then EventBus, billing and the banner.
 * onDestroy clears the open-app flag and the EventBus registration. A completed purchase removes
 * the banner.
 */
package com.renvevan.uiapp.ui.main

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.renvevan.nsfeedback.data.rest.exception.FeedbackNetworkUtil
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.ui.base.AppLayer
import com.renvevan.uiapp.ui.base.BaseActivity
import com.renvevan.uiapp.ui.home.HomeFragment
import com.renvevan.uiapp.ui.lessons_html.LessonGrammarListener
import com.renvevan.uiapp.utils.SharePreferencesManager
import com.renvevan.uiapp.utils.admod.AdManager
import com.renvevan.uiapp.utils.billing.BillingManager
import com.renvevan.uiapp.utils.billing.listener.OnPaymentListener
import com.renvevan.uiapp.utils.ext.isActivatePurchase
import com.renvevan.uiapp.utils.ext.switchFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The main screen: top bar, the fragment container (HomeFragment first) and the banner.
 */
class MainActivity : BaseActivity(), LessonGrammarListener {
    private lateinit var tvCoutNotice: TextView
    private lateinit var viewBanner: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // A reminder or notification tap may open this screen without LoadScreenActivity
        SharePreferencesManager.instance.init(this)
        DatabaseAccess.initialize(this)
        FeedbackNetworkUtil.init(this)
        AppLayer.instance.IS_OPEN_APP = true
        tvCoutNotice = findViewById(R.id.tvCoutNotice)
        viewBanner = findViewById(R.id.viewBanner)

        setViewTop()
        loadColorStartApp()
        getData(intent)
        checkUpdateApp()
        // On recreation the FragmentManager restores its fragments itself, so adding HomeFragment
        // again would put a second copy on top.
        if (savedInstanceState == null) {
            switchFragment(this, HomeFragment(), "HomeFragment", false)
        }

        // Registered here and unregistered in onDestroy, so events reach this activity for its
        // whole life through onMessageEvent.
        EventBus.getDefault().register(this)
        AppLayer.instance.getCountNoice(this)
        initViewTop(tvCoutNotice)

        BillingManager.getInstance(this)
            .setContextBingling(this, true, object : OnPaymentListener {
                override fun onResponse(productId: String) {
                    // Premium now: no more banner
                    viewBanner.removeAllViews()
                    viewBanner.visibility = View.GONE
                }
            })
        findViewById<TextView>(R.id.btnPremium).setOnClickListener {
            // The billing dialog gets 80% of the screen width, e.g. 864.0 px on a 1080 px screen.
            BillingManager.getInstance(this)
                .onBillingManager(this, resources.displayMetrics.widthPixels * 0.8)
        }
        loadBanner()
    }

    private fun loadBanner() {
        // Premium users get no banner at all; the purchase callback above hides one that is
        // already showing.
        if (isActivatePurchase()) {
            viewBanner.visibility = View.GONE
            return
        }
        AdManager.getInstance().getBannerView(this, object : AdManager.ICallBackBannerAd {
            override fun onResultSize(adSize: AdSize) {
            }

            override fun onSuccess(adView: AdView) {
                // A view can have only one parent, so an ad view still attached elsewhere is
                // detached first, or addView would throw.
                if (adView.parent != null) {
                    (adView.parent as ViewGroup).removeView(adView)
                }
                // Clears any earlier banner so that only one ad sits in the container.
                viewBanner.removeAllViews()
                viewBanner.addView(adView)
                viewBanner.visibility = View.VISIBLE
            }

            override fun onFailed() {
                viewBanner.visibility = View.GONE
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: String) {
        // Events are plain strings, and unknown ones are ignored. This runs on the main thread, so
        // it can touch views directly.
        when (event) {
            "title_home" -> setViewTop()
            "notifica" -> initViewTop(tvCoutNotice)
        }
    }

    /**
     * Added to the back stack so that Back returns to the previous screen.
     */
    override fun onListLessonsGrammarFragment(fragment: Fragment) {
        switchFragment(this, fragment, "ListLessonsGrammarFragment", true)
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLayer.instance.IS_OPEN_APP = false
        EventBus.getDefault().unregister(this)
    }
}
