package com.renvevan.uiapp.alarm

import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import com.renvevan.uiapp.ui.base.AppLayer
import com.renvevan.uiapp.utils.SharePreferencesManager

import java.util.Calendar

class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        try {
            // The alarm may start the process, before any screen has set the preferences up
            SharePreferencesManager.instance.init(context)
            // Other actions skip the reminder but still re-enable the receiver below.
            if (intent.action == "SHOW_NOTICE_REMINDING") {

                var calendar1 = Calendar.getInstance();
                val timeAlarmSet = intent.getLongExtra("time_millis", 0L);

                // The reminder is suppressed while the app is open.
                if (!AppLayer.getInstance().IS_OPEN_APP) {
                    UtilsNotification().showNotifi(context)
                }

                // Reschedule the reminder for the same time on the next day
                if (timeAlarmSet < calendar1.timeInMillis) {
                    // One day later, so an alarm set for 09:01 today is re-armed for 09:01 tomorrow.
                    AlarmUtil().setAlarmUtil(context, timeAlarmSet + AlarmManager.INTERVAL_DAY);
                }

            }
            // Sets this receiver's component state to enabled on every broadcast. DONT_KILL_APP
            // keeps the app process running.
            val receiver = ComponentName(context, AlarmReceiver::class.java)
            val pm = context.packageManager
            pm.setComponentEnabledSetting(
                receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
