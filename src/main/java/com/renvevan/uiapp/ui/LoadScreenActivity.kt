package com.renvevan.uiapp.ui

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.renvevan.nsfeedback.data.rest.exception.FeedbackNetworkUtil
import com.renvevan.uiapp.R
import com.renvevan.uiapp.alarm.AlarmUtil
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.ui.main.MainActivity
import com.renvevan.uiapp.utils.SharePreferencesManager
import com.renvevan.uiapp.utils.admod.AdManager

/**
 * Sets the app up, then opens the main screen with the extras it was given and closes itself.
 */
class LoadScreenActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_load_screen)
        SharePreferencesManager.instance.init(this)
        DatabaseAccess.initialize(this)
        FeedbackNetworkUtil.init(this)
        AdManager.initialize(this)
        // The daily reminder, 09:01 by default
        AlarmUtil().setAlarmUtil(this, 0L)

        val intent = Intent(this, MainActivity::class.java)
        intent.putExtras(this.intent)
        startActivity(intent)
        finish()
    }
}
