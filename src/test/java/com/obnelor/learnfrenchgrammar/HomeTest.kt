/*
 * Robolectric tests at 411×891dp of the launch into MainActivity and its home list. The tests
 * check the remote text colour, the rate and share intents recorded by the activity shadow, and
 * navigation from a level row to ListTopicFragment and back. They also rebind one LevelsAdapter
 * holder between positions to check that a recycled row acts on what it currently shows.
 */
package com.obnelor.learnfrenchgrammar

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.model.english.Levels
import com.renvevan.uiapp.ui.base.AppLayer
import com.renvevan.uiapp.ui.home.adapter.LevelsAdapter
import com.renvevan.uiapp.ui.main.MainActivity
import com.renvevan.uiapp.ui.topic.ListTopicFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HomeTest {
    @Before
    fun setUp() = TestApp.reset()

    /** The launcher reaches the main screen's home list with the levels that have questions, in the remote text colour. */
    @Test
    fun launcherShowsLevels() {
        // The default is set before start so it is in place when the screen is built. "#FF0000" is
        // expected to equal Color.RED.
        FirebaseRemoteConfig.getInstance().setDefaults(mapOf("text_color_app_key" to "#FF0000"))
        val a = TestApp.start()
        assertEquals(Color.RED, a.findViewById<TextView>(R.id.tvBtnRate).currentTextColor)
        assertTrue(a is MainActivity)
        val rv = a.findViewById<RecyclerView>(R.id.rvLevels)
        // Rows are read from the attached children, so only rows laid out in the tall window
        // count.
        assertEquals(listOf("A1", "A2", "B1"),
            (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tvTitleLevel).text.toString() })
    }

    /** Rate and Share send their intents; a level row opens that level's screen, back returns home. */
    @Test
    fun rateShareAndLevelRow() {
        val a = TestApp.start() as AppCompatActivity
        a.findViewById<View>(R.id.btnHelp).performClick()
        val rate = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertEquals("market://details?id=" + a.packageName, rate.dataString)
        a.findViewById<View>(R.id.btnShare).performClick()
        val share = shadowOf(a).nextStartedActivity
        // createChooser wraps the send intent under EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        val send = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("?id=" + a.packageName))

        // Child 1 is the A2 row, following the A1, A2, B1 order checked above.
        a.findViewById<RecyclerView>(R.id.rvLevels).getChildAt(1).performClick()
        TestApp.idle()
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.frameContainer) is ListTopicFragment)
        val title = a.findViewById<TextView>(R.id.tvTitleView)
        val back = a.findViewById<View>(R.id.btnBack)
        assertEquals("A2", title.text.toString())
        assertEquals(View.VISIBLE, back.visibility)
        // A2 shows three topic rows.
        assertEquals(3, a.findViewById<RecyclerView>(R.id.rvTopic).childCount)
        back.performClick()
        TestApp.idle()
        // Back pops the level screen. The title returns to app_name and the back button is hidden
        // again.
        assertEquals(a.getString(R.string.app_name), title.text.toString())
        assertEquals(View.GONE, back.visibility)
    }

    /** A level row reused for the "Grammar Lessons" row and back opens only what the row it shows opens. */
    @Test
    fun reusedLevelRowOpensItsOwnScreen() {
        val a = TestApp.start() as AppCompatActivity
        // The package name is set before the adapter is created and bound.
        AppLayer.getInstance().PACKET_NAME = "com.obnelor.learnenglish"
        var lessons = 0
        // The list holds one level, and position 1 is the "Grammar Lessons" row whose taps the
        // listener counts.
        val adapter = LevelsAdapter(a, arrayListOf(Levels(2, "A2", 0)), object : LevelsAdapter.LevelsAdapterListener {
            override fun onListLessonsGrammarFragment() { lessons++ }
        })
        // One holder bound to different positions in turn mimics RecyclerView reusing a row.
        val holder = adapter.onCreateViewHolder(FrameLayout(a), 0)
        // A touch lands on the title when it is clickable, else on the row
        val tap = { (if (holder.tvTitleLevel.isClickable) holder.tvTitleLevel else holder.itemView).performClick(); TestApp.idle() }
        // Binding the lessons row first and then A2 checks that no handler from the lessons row
        // survives. The tap must open A2 and leave the lessons count at 0.
        adapter.onBindViewHolder(holder, 1)
        adapter.onBindViewHolder(holder, 0)
        tap()
        assertEquals(0 to "A2", lessons to a.findViewById<TextView>(R.id.tvTitleView).text.toString())
        a.onBackPressed(); TestApp.idle()
        // Rebinding to the lessons row means a tap on the row must not open a level screen, while
        // a tap on the title counts exactly once.
        adapter.onBindViewHolder(holder, 1)
        holder.itemView.performClick(); TestApp.idle()
        assertFalse(a.supportFragmentManager.findFragmentById(R.id.frameContainer) is ListTopicFragment)
        tap()
        assertEquals(1, lessons)
    }
}
