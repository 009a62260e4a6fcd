package com.obnelor.learnfrenchgrammar

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import com.obnelor.learnfrenchgrammar.notice.MyFirebaseMessagingService
import com.renvevan.nsfeedback.ui.FeedbackActivity
import com.renvevan.uiapp.alarm.AlarmReceiver
import com.renvevan.uiapp.ui.base.AppLayer
import com.renvevan.uiapp.ui.main.MainActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Pushes as the host delivers them: a start command whose extras are the message data. */
fun deliverPush(vararg data: Pair<String, String>) {
    Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        .onStartCommand(Intent().apply { data.forEach { putExtra(it.first, it.second) } }, 0, 1)
    TestApp.idle()
}

@RunWith(RobolectricTestRunner::class)
class NoticeTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notes = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before
    fun setUp() = TestApp.reset()

    /** The daily alarm, also in a process no screen has started, posts the alternating reminder while the app is closed and re-arms a day later. */
    @Test
    fun reminder() {
        val t = System.currentTimeMillis() - 3600000
        val fire = {
            app.getSystemService(NotificationManager::class.java).cancelAll()
            app.sendBroadcast(Intent(app, AlarmReceiver::class.java).setAction("SHOW_NOTICE_REMINDING").putExtra("time_millis", t))
            TestApp.idle()
            notes.getNotification(0)
        }
        val first = shadowOf(fire()).contentText
        assertEquals(t + 86400000, shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!.triggerAtTime)
        val second = fire()
        assertNotEquals(first, shadowOf(second).contentText)
        assertEquals(MainActivity::class.java.name, shadowOf(second.contentIntent).savedIntent.component!!.className)
        TestApp.start()
        assertNull(fire())
    }

    /** A push with fid posts a notification whose tap opens that thread's chat, app closed or open (a tap without the id opens the stored thread); none without fid. */
    @Test
    fun pushOpensChat() {
        deliverPush("status" to "2", "gcm.n.body" to "Hi")
        assertEquals(0, notes.size())
        for (fid in listOf("41", "42")) {
            deliverPush("fid" to fid, "status" to "2", "gcm.n.body" to "Reply $fid")
            val n = notes.getNotification(fid.toInt())
            assertEquals("Reply $fid", shadowOf(n).contentText)
            val chat = TestApp.start(shadowOf(n.contentIntent).savedIntent)
            assertTrue(chat is FeedbackActivity)
            assertEquals(fid, chat.intent.getStringExtra("id_feedback"))
        }
        // A tap whose intent lacks the thread id opens the thread the last push stored
        val chat = TestApp.start(Intent(app, MainActivity::class.java).putExtra("notifi", true))
        assertEquals("42", (chat as FeedbackActivity).intent.getStringExtra("id_feedback"))
    }
}
