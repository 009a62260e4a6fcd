/*
 * Schedules the daily reminder broadcast to AlarmReceiver, choosing an exact alarm that is allowed
 * while idle where the SDK level supports it. Because the intent and request code are fixed, each
 * call replaces the previously scheduled reminder.
 */
package com.renvevan.uiapp.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import java.util.Calendar

class AlarmUtil {
    fun setAlarmUtil(context: Context, dateSet: Long) {
        var dateSet = dateSet;
        // Zero means no time was given, so the alarm is set for 09:01 today, keeping the seconds
        // of now plus one. Example: a call at 14:30:20 gives 09:01:21 today, which has already
        // passed, so the alarm fires at once and AlarmReceiver re-arms it a day later.
        if (dateSet == 0L) {
            var calendar1 = Calendar.getInstance();
            calendar1.add(Calendar.SECOND, 1);
            calendar1.set(Calendar.HOUR_OF_DAY, 9);
            calendar1.set(Calendar.MINUTE, 1)
            dateSet = calendar1.timeInMillis;

        }
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        val intentAlarm = Intent(context, AlarmReceiver::class.java)

        intentAlarm.action = "SHOW_NOTICE_REMINDING"
        intentAlarm.putExtra("time_millis", dateSet)
        val pendingAlarm = PendingIntent.getBroadcast(
            context, 0, intentAlarm,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP, dateSet, pendingAlarm
            );
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(
                AlarmManager.RTC_WAKEUP,
                dateSet,
                pendingAlarm
            )
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, dateSet, pendingAlarm)
        }


    }
}
