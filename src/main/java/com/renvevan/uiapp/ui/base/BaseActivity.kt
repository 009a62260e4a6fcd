/*
 * A base activity that gathers shared behaviour for its subclasses. On start it asks AppLayer to
 * reload app data while any feedback key or ad id is empty. getData reads notification extras from
 * an intent, falls back to values held by AppLayer, and, when notifi ends up true, sends a
 * feedback event and refreshes the notice count. The top-bar helpers look up tvTitleView and
 * btnBack by id, so subclasses must have set a layout containing both before calling them.
 * checkUpdateApp compares the installed version code with the server's api_version, and
 * onDialogUpdateApp opens the store page.
 */
package com.renvevan.uiapp.ui.base

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.model.DataRespone
import com.renvevan.uiapp.data.rest.RestAPI
import com.renvevan.uiapp.utils.SharePreferencesManager
import com.renvevan.uiapp.utils.UtilDate
import com.renvevan.uiapp.utils.UtilDp
import com.renvevan.uiapp.utils.ext.onSendFeedback
import kotlin.math.roundToInt
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

abstract class BaseActivity : AppCompatActivity() {
    var isNoticeClick = false
    var isCheckAnswer = false
    var notifi = false
    var id_feedback = ""
    var status = ""
    var isPauseActivity = false
    /**
     * Passed as the request code for both store intents launched from the update dialog.
     */
    var REQUEST_CODE_BACK_APP = 122
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later getIntent() calls return this one; getData then
        // reprocesses its extras into the fields.
        setIntent(intent)
        getData(intent)
    }

    var isMain: Boolean = false
    override fun onStart() {
        super.onStart()
        Log.e("BaseActivity", "onStart ")
        // A single empty value is enough to call checkDataApp, so it repeats on every start until
        // all four values are non-empty.
        if (TextUtils.isEmpty(AppLayer.instance.getAPP_KEY_FEEDBACK())
            || TextUtils.isEmpty(AppLayer.instance.getID_ADMOD_BANNER())
            || TextUtils.isEmpty(AppLayer.instance.getID_ADMOD_Interstitial())
            || TextUtils.isEmpty(AppLayer.instance.getID_ADMOD_Native())
        ) AppLayer.instance.checkDataApp(this)
    }

    fun getData(intent: Intent?) {
        try {
            // With a null intent the fields keep their previous values rather than being reset.
            if (intent != null) {
                isCheckAnswer = intent.getBooleanExtra("isCheckAnswer", false)
                notifi = intent.getBooleanExtra("notifi", false)
                isNoticeClick = intent.getBooleanExtra("isNoticeClick", false)
                id_feedback = intent.getStringExtra("id_feedback") ?: ""
                status = intent.getStringExtra("status") ?: ""
            }
            Log.e("notifi intent", "$notifi  $id_feedback $status")
            // An id missing from the intent is taken from AppLayer.
            if (TextUtils.isEmpty(id_feedback)) {
                id_feedback = AppLayer.instance.getId_feedback()
            }
            // AppLayer's notifi is consulted only when the intent left notifi false but set
            // isNoticeClick.
            if (!notifi && isNoticeClick) notifi = AppLayer.instance.getNotifi()
            // status is always overwritten from AppLayer, so the intent's status extra is only
            // seen in the first log line.
            status = AppLayer.instance.getStatus()
            Log.e("notifi KeyApp", "$notifi  $id_feedback $status")
            if (notifi) {
                onSendFeedback(
                    this,
                    id_feedback,
                    status,
                    "", "",
                    "firebase_msg",
                    ""
                )
                AppLayer.instance.getCountNoice(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun initViewTop(tvCoutNotice: TextView?) {
        if (tvCoutNotice != null) {
            val cout_NOTIFIACTION: Int = AppLayer.instance.getCOUT_NOTIFIACTION()
            // The badge hides when the count is zero or less or the feedback key is empty; a count
            // of 150 shows "99+", and 42 shows "42".
            if (cout_NOTIFIACTION > 0 && !TextUtils.isEmpty(AppLayer.instance.getAPP_KEY_FEEDBACK())) {
                tvCoutNotice.visibility = View.VISIBLE
                if (cout_NOTIFIACTION > 99) {
                    tvCoutNotice.text = "99+"
                } else tvCoutNotice.text = cout_NOTIFIACTION.toString()
            } else tvCoutNotice.visibility = View.GONE
        }
    }

    fun setViewTop() {
        // App data is reloaded first so that the title shows the current app name, left-aligned
        // with 26 dp of left padding and the back button hidden.
        AppLayer.instance.checkDataApp(this)
        Log.e("setViewTop", " " + AppLayer.instance.getAPP_NAME())
        findViewById<TextView>(R.id.tvTitleView).setText(AppLayer.instance.getAPP_NAME())
        findViewById<TextView>(R.id.tvTitleView).setPadding(
            UtilDp().getValueInDP(this, 26),
            0,
            0,
            0
        )
        findViewById<TextView>(R.id.tvTitleView).gravity = Gravity.LEFT
        findViewById<ImageView>(R.id.btnBack).visibility = View.GONE
    }

    fun setViewTop(title: String) {
        // Padding is reset here because the other setViewTop overload may have added left padding
        // to the same view.
        findViewById<TextView>(R.id.tvTitleView).setPadding(0, 0, 0, 0)
        findViewById<TextView>(R.id.tvTitleView).text = title
        findViewById<TextView>(R.id.tvTitleView).gravity = Gravity.CENTER
        findViewById<ImageView>(R.id.btnBack).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { v: View? -> onBackPressed() }
    }

    val versionCode: Int
        get() {
            // Stays 0 if the package lookup fails, which makes any positive api_version look
            // newer.
            var canonicalVersionCode = 0
            try {
                val packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0)
                canonicalVersionCode = packageInfo.versionCode
            } catch (ignored: PackageManager.NameNotFoundException) {
            }
            return canonicalVersionCode
        }

    fun checkUpdateApp() {
        // The request runs on the io scheduler and the result is handled on the main thread;
        // errors are swallowed by the empty handler.
        RestAPI.getRestAPI().getVersionAppEnglish(versionCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ responeBase: DataRespone ->
                val dateNow: String = UtilDate().getDateNow()
                val value = SharePreferencesManager.instance.getValue("day_update_app")
                // With an installed code of 10 and an api_version of 12 the date check runs; with
                // 12 against 12 nothing happens.
                if (versionCode < responeBase.api_version) {
                    // Show the update prompt at most once per day
                    if (!value!!.equals(dateNow)) {
                        SharePreferencesManager.instance.setValue("day_update_app", dateNow)
                        onDialogUpdateApp()
                    }
                }
            }, { throwable: Throwable? -> })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            Log.e("onActivityResultMian", "$requestCode $resultCode")
            // Result code 5 from a child activity clears the feedback-open flag and the stored
            // feedback id, then recounts notices.
            if (resultCode == 5) {
                AppLayer.instance.setOpenFeedbackActivity(false)
                AppLayer.instance.setId_feedback("")
                AppLayer.instance.getCountNoice(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun loadColorStartApp() {
        var color =
            FirebaseRemoteConfig.getInstance().getString("background_app_key")
        // Remote config returns an empty string for an unset key, so defaults are stored in its
        // place under the preference keys.
        if (TextUtils.isEmpty(color)) color = "#FFFFFF"
        SharePreferencesManager.instance.setValue("BgFireBase", color)
        var textcolor =
            FirebaseRemoteConfig.getInstance().getString("text_color_app_key")
        if (TextUtils.isEmpty(textcolor)) textcolor = "#3C3E47"
        SharePreferencesManager.instance.setValue("text_color_firebase", textcolor)
    }

    fun onDialogUpdateApp() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Not cancelable, so only the two buttons close the dialog.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.view_update_app)
        val btnLaster = dialog.findViewById<TextView>(R.id.btnLaster)
        val btnUpdate = dialog.findViewById<TextView>(R.id.btnUpdate)
        btnLaster.setOnClickListener { v: View? -> dialog.dismiss() }
        btnUpdate.setOnClickListener {
            try {
                // The market scheme is tried first; if no app handles it, the
                // ActivityNotFoundException leads to the https store page instead.
                startActivityForResult(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + AppLayer.instance.getPACKET_NAME())
                    ), REQUEST_CODE_BACK_APP
                )
            } catch (anfe: ActivityNotFoundException) {
                startActivityForResult(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + AppLayer.instance.getPACKET_NAME())
                    ), REQUEST_CODE_BACK_APP
                )
            }
            dialog.dismiss()
        }
        val isTablet = resources.getString(R.string.isTablet)
        // The dialog takes 60% of the screen width on tablets and 80% otherwise; a 1080 px wide
        // screen gives 648 or 864 px. Any isTablet string other than "true", in any case, counts
        // as false.
        val width = if (isTablet.toBoolean()) (resources.displayMetrics.widthPixels * 0.6).roundToInt() else (resources.displayMetrics.widthPixels * 0.8).roundToInt()
        dialog.window!!.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
        // The transparent window background leaves only the layout's own drawing visible around
        // its content.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }
}
