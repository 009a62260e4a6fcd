package com.obnelor.learnfrenchgrammar

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.renvevan.nsfeedback.data.rest.FeedbackApiClient
import com.renvevan.nsfeedback.ui.FeedbackActivity
import com.renvevan.uiapp.ui.base.AppLayer
import com.renvevan.uiapp.utils.ext.onSendFeedback
import com.stfalcon.chatkit.messages.MessageInput
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import rx.plugins.RxJavaHooks
import rx.schedulers.Schedulers
import supportserver.SupportServer

@RunWith(RobolectricTestRunner::class)
class SupportChatTest {
    private val key = "demo-feedback-key"
    private lateinit var server: SupportServer

    @Before
    fun setUp() {
        TestApp.reset()
        server = TestApp.server()
    }

    @After
    fun tearDown() {
        RxJavaHooks.reset()
        server.stop()
    }

    /** The chat loads a page, pulls the next, sends, shows a pushed reply of its own thread only and once, closes with 5. */
    @Test
    fun chat() {
        repeat(12) { server.addReply(key, "7", "m$it") }
        val main = TestApp.start()
        onSendFeedback(main, "7", "3", "Help", "2024-01-01 10:30", "test", "")
        val req = shadowOf(main).nextStartedActivity
        val chat = TestApp.start(req) as FeedbackActivity
        assertEquals(chat.getString(R.string.waiting_reply), chat.findViewById<TextView>(R.id.textView77).text)
        val list = chat.findViewById<RecyclerView>(R.id.messagesList)
        val rows = { list.adapter!!.itemCount }
        TestApp.waitFor { rows() == 10 }
        val swipe = chat.findViewById<SwipeRefreshLayout>(R.id.swResfesh)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        TestApp.waitFor { rows() == 12 }
        assertEquals(12, rows())
        val input = chat.findViewById<MessageInput>(R.id.input)
        input.messageInput.setText("Bonjour")
        input.messageSendButton.performClick()
        assertEquals(13, rows())
        TestApp.waitFor { FeedbackApiClient.api().messages(key, "7", 0).toBlocking().first().items[0].text == "Bonjour" }
        assertEquals("Bonjour", FeedbackApiClient.api().messages(key, "7", 0).toBlocking().first().items[0].text)
        deliverPush("fid" to "8", "status" to "3", "gcm.n.body" to "Other")
        assertEquals(13, rows())
        // The chat's refresh of page 0 then runs at once, so its answer is in once the push is handled.
        RxJavaHooks.setOnIOScheduler { Schedulers.immediate() }
        deliverPush("fid" to "7", "status" to "3", "gcm.n.body" to "Salut")
        assertEquals("Salut", (list.findViewHolderForAdapterPosition(0)!!.itemView as TextView).text)
        assertEquals(14, rows())
        chat.onBackPressed()
        assertEquals(5, shadowOf(chat).resultCode)
        shadowOf(main).receiveResult(req, 5, null)
        assertFalse(AppLayer.instance.isOpenFeedbackActivity)
    }

    /** The main screen's badge shows the server's unread count, "99+" above 99, refreshed by a push. */
    @Test
    fun badge() {
        repeat(5) { server.addReply(key, "1", "r") }
        val badge = TestApp.start().findViewById<TextView>(R.id.tvCoutNotice)
        TestApp.waitFor { badge.text == "5" }
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals("5", badge.text)
        repeat(95) { server.addReply(key, "1", "r") }
        deliverPush("fid" to "1", "status" to "3", "gcm.n.body" to "r")
        TestApp.waitFor { badge.text == "99+" }
        assertEquals("99+", badge.text)
    }

    /** The update prompt shows for a newer server version only, once a day; Update opens the store page. */
    @Test
    fun updatePrompt() {
        RxJavaHooks.setOnIOScheduler { Schedulers.immediate() }
        TestApp.start()
        assertNull(ShadowDialog.getLatestDialog())
        server.setApiVersion(2)
        val main = TestApp.start()
        val shown = ShadowDialog.getLatestDialog()
        shown.findViewById<View>(R.id.btnUpdate).performClick()
        assertFalse(shown.isShowing)
        assertEquals("market://details?id=" + main.packageName, shadowOf(main).nextStartedActivity.dataString)
        TestApp.start()
        assertSame(shown, ShadowDialog.getLatestDialog())
    }
}
