package com.renvevan.uiapp.ui

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.renvevan.uiapp.R
import com.renvevan.uiapp.alarm.AlarmUtil
import com.renvevan.uiapp.ui.main.MainActivity
import com.renvevan.uiapp.utils.admod.AdManager

/**
 * Starts the ads and the daily reminder, then opens the main screen with the extras it was given
 * and closes itself. The main screen opens the preferences and the database itself, as a reminder
 * or notification tap may reach it without this screen.
 */
class LoadScreenActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_load_screen)
        AdManager.initialize(this)
        // The daily reminder, 09:01 by default
        AlarmUtil().setAlarmUtil(this, 0L)

        val intent = Intent(this, MainActivity::class.java)
        intent.putExtras(this.intent)
        startActivity(intent)
        finish()
    }
}
