/*
 * Entry activity that fills the shared AppLayer singleton with this app's name, package and
 * configuration strings from resources, then immediately hands off to LoadScreenActivity and
 * finishes itself. onCreate sets up the singleton first and then routes the launch intent through
 * onNewIntent. A first launch and a relaunch of a running instance therefore both end in getData,
 * which reads the notification flag and starts the load screen.
 */
package com.obnelor.learnfrenchgrammar

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.renvevan.uiapp.ui.LoadScreenActivity
import com.renvevan.uiapp.ui.base.AppLayer

class MainActivity : AppCompatActivity() {
    /**
     * Starts false and keeps its last value when getData receives a null intent.
     */
    var isNoticeClick = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLayer.getInstance().APP_NAME = resources.getString(R.string.app_name)
        AppLayer.getInstance().PACKET_NAME = packageName
        AppLayer.getInstance().APP_KEY_FEEDBACK = resources.getString(R.string.app_key_feedback)
        AppLayer.getInstance().ID_ADMOD_BANNER = resources.getString(R.string.ID_ADMOD_BANNER)
        AppLayer.getInstance().ID_ADMOD_Interstitial = resources.getString(R.string.ID_ADMOD_Interstitial)
        AppLayer.getInstance().ID_ADMOD_Rewarded = resources.getString(R.string.ID_ADMOD_Rewarded)
        AppLayer.getInstance().ID_ADMOD_Native = resources.getString(R.string.ID_ADMOD_Native)
        AppLayer.getInstance().GMAIL_FEEDBACK = resources.getString(R.string.gmail_feedback);
        AppLayer.getInstance().KEY_BILLING_BASE64 = resources.getString(R.string.key_billing_base64);
        onNewIntent(this.intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that later reads see the newest one.
        setIntent(intent)
        getData(intent)
    }

    fun getData(intent: Intent?) {
        try {
            intent?.let {
                isNoticeClick = it.getBooleanExtra("isNoticeClick", false);
            }
            val intent = Intent(this, LoadScreenActivity::class.java)
            intent.putExtra("notifi", false)
            intent.putExtra("id_feedback", "")
            intent.putExtra("status", "")
            intent.putExtra("isNoticeClick", isNoticeClick);
            intent.putExtra("isCheckAnswer", false)
            startActivity(intent)
            finish()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
