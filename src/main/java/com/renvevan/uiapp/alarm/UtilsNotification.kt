/*
 * Builds and posts the local study reminder that AlarmReceiver triggers. It picks an icon by the
 * running package name and alternates between two title-and-text pairs through a preference value
 * that it reads and rewrites on every call. Tapping the reminder opens the shared MainActivity.
 * Every reminder uses notification id 0, so a new one replaces any reminder still shown.
 */
package com.renvevan.uiapp.alarm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat

import com.renvevan.uiapp.R
import com.renvevan.uiapp.ui.main.MainActivity
import com.renvevan.uiapp.utils.SharePreferencesManager

class UtilsNotification {
    fun showNotifi(context: Context) {
        var notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Since android Oreo notification channel is needed.
        val channel_id = "channel_id";
        val channelName = "channel_name";

        // Keys are package names; the running app's package must be present, since the lookup
        // below is forced non-null.
        val icons = mapOf(
                Pair("com.obnelor.learnenglish",R.drawable.ic_logo_english,),
                Pair("com.obnelor.learnfrenchgrammar",R.drawable.ic_logo_french,),
                Pair("com.obnelor.deutschgrammatika1a2b1b2",R.drawable.ic_logo_german,),
                Pair("com.learnspanish.android",R.drawable.ic_logo_spanish,),
                Pair("com.obnelor.learnportuguese",R.drawable.ic_logo_portuguese,),
        );

        val intent = Intent(context, MainActivity::class.java);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent across reminders
        // rather than creating new ones.
        var contentIntent = PendingIntent.getActivity(
            context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
        );


        var titleNoice = "";
        var textNoice = "";

        // Alternates between the two reminder texts on each call
        var noiceRandom = SharePreferencesManager.getInstance().getValue("SHOW_NOTICE_REMINDING_DAY1", 1)
        // An unset preference reads as 1, so the first reminder gets the first pair; any value
        // other than 1 selects the second pair and resets the value to 1.
        if (noiceRandom == 1) {
            titleNoice = "Time to learn";
            textNoice = "Practice now!";
            SharePreferencesManager.getInstance()
                .setValue("SHOW_NOTICE_REMINDING_DAY1", 2)
        } else {
            titleNoice = "Hi! It's time to learn";
            textNoice = "Learning a language requires a little practice every day";
            SharePreferencesManager.getInstance()
                .setValue("SHOW_NOTICE_REMINDING_DAY1", 1)
        }

        val defaultSoundUri: Uri =
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder =
            NotificationCompat.Builder(context, channel_id)
                .setSmallIcon(icons.get(context.packageName)!!)
                .setContentTitle(titleNoice)
                .setContentText(textNoice)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setDefaults(Notification.DEFAULT_ALL)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(contentIntent)

        // On Android 8.0 and later the channel must exist before the notification is posted;
        // creating it again on later calls keeps the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channel_id,
                channelName, NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)
        }
        notificationManager.notify(0, notificationBuilder.build())
    }
}
