/*
 * Receives push messages and turns each data message into a system notification whose tap target
 * depends on whether the app's UI is open. handleIntent repacks every incoming extra as a string
 * data entry and passes it to onMessageReceived, which forwards to showNotifi only when the data
 * map is non-empty. showNotifi reads the fid and status entries and records them, along with a
 * running counter, on the AppLayer singleton; while the app is open it also posts the message body
 * to EventBus. Exceptions in these steps are caught and printed, so a malformed message produces
 * no notification.
 */
package com.obnelor.learnfrenchgrammar.notice

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.obnelor.learnfrenchgrammar.R
import com.renvevan.uiapp.ui.base.AppLayer
import com.renvevan.uiapp.ui.main.MainActivity

import org.greenrobot.eventbus.EventBus

class MyFirebaseMessagingService : FirebaseMessagingService() {
    private val TAG = "MyFirebaseMsgService"
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        try {
            Log.e("onMessageReceived","true")
            val data = remoteMessage.data
            Log.e("onMessageReceived","data"+data)
            Log.e("onMessageReceived","getNotification "+remoteMessage.notification)
            // Messages with a notification part but no data entries are ignored here.
            if (remoteMessage.data.size > 0) {
                showNotifi(remoteMessage)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
    }

    override fun onMessageSent(s: String) {
        super.onMessageSent(s)
        Log.e("onMessageSent","s:"+s)
    }

    // Rebuilds the incoming extras into a RemoteMessage so data messages are always shown by showNotifi
    override fun handleIntent(intent: Intent) {
        Log.e(TAG, "handleIntent")
        try {
            if (intent.extras != null) {
                val builder =
                    RemoteMessage.Builder("MyFirebaseMessagingService")
                for (key in intent.extras!!.keySet()) {
                    // Each value is converted with String.valueOf, so a null extra becomes the
                    // text "null" and a number becomes its decimal text.
                    builder.addData(key, java.lang.String.valueOf(intent.extras!![key]))
                }
                val message = builder.build()
                onMessageReceived(message)
            } else {
                super.handleIntent(intent)
            }
        } catch (e: Exception) {
            // If rebuilding fails, the default Firebase handling runs instead.
            super.handleIntent(intent)
        }
    }

    fun showNotifi(remoteMessage: RemoteMessage) {

        val data = remoteMessage.data
        // A missing fid or status entry throws here; onMessageReceived catches it, so no
        // notification is shown.
        val id_feedBack: String = data.get("fid")!!
        val status: String = data.get("status")!!


        val notification: RemoteMessage.Notification? = remoteMessage.notification
        val body: String? = notification!!.body
        var intent: Intent? = null
        if (AppLayer.getInstance().IS_OPEN_APP) {
            AppLayer.getInstance().getCountNoice(this)
            // Subscribers receive one string: the body, a fixed separator, then the fid.
            EventBus.getDefault().post(body.toString() + "@`23" + id_feedBack)
            intent = Intent(this, MainActivity::class.java)
            intent.putExtra("status", status)
            intent.putExtra("notifi", true)
            intent.putExtra("id_feedback", id_feedBack)
        } else {
            intent = Intent(this, com.obnelor.learnfrenchgrammar.MainActivity::class.java)
            intent.putExtra("isNoticeClick", true)
            intent.putExtra("isCheckAnswer", true)
        }
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        // A unique action per call keeps this intent from matching an earlier one. PendingIntent
        // with request code 0 therefore builds a new entry carrying these extras instead of
        // reusing an older one.
        intent.action = System.currentTimeMillis().toString()
        val pendingIntent =
            PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)
        AppLayer.getInstance().id_feedback = id_feedBack
        AppLayer.getInstance().notifi = true
        AppLayer.getInstance().status = status
        AppLayer.getInstance().COUT_NOTIFIACTION = AppLayer.getInstance().COUT_NOTIFIACTION + 1
        val defaultSoundUri: Uri =
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notificationBuilder =
            NotificationCompat.Builder(this, "english")
                .setSmallIcon(R.drawable.ic_launcher_512)
                .setContentTitle(   "You have a new message"    )
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "english",
                "channel_name", NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)
        }

        // The fid doubles as the notification id, so a second message with the same fid replaces
        // the first; a non-numeric fid throws and is caught upstream.
        notificationManager.notify(id_feedBack.toInt(), notificationBuilder.build())
    }
}
