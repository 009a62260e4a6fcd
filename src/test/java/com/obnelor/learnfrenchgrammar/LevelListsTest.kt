/*
 * Robolectric tests of A1's level screen tabs. They cover the Bookmarks and Wrong lists filled
 * from DatabaseAccess, the shop shown instead of the Wrong exercise without premium, the empty
 * panels with a native ad, and list fragments rebuilt after their activity is recreated. setUp
 * resets state and starts the app before each test, so every test begins on the home list.
 */
package com.obnelor.learnfrenchgrammar

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.ui.list_quiz.ExerciseModel
import com.renvevan.uiapp.ui.list_quiz.QuizFragment
import com.renvevan.uiapp.ui.main.MainActivity
import com.renvevan.uiapp.ui.topic.BookMarksFragment
import com.renvevan.uiapp.ui.topic.ListTopicFragment
import com.renvevan.uiapp.ui.topic.WrongFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LevelListsTest {
    /**
     * The started activity is held as AppCompatActivity so its fragment managers can be reached.
     */
    private lateinit var a: AppCompatActivity

    @Before
    fun setUp() {
        TestApp.reset()
        a = TestApp.start() as AppCompatActivity
    }

    /**
     * The cast to T is unchecked. A wrong type only fails, with ClassCastException, where the view
     * is used.
     */
    private fun <T : View> v(id: Int): T = a.findViewById(id)

    /**
     * Idling after the click lets posted work and fragment transactions finish before the next
     * assertion.
     */
    private fun tap(id: Int) {
        v<View>(id).performClick()
        TestApp.idle()
    }

    /** Bookmarks question 7 (topic 2) and answers question 11 (topic 3) wrongly, then opens A1's [tab]. */
    private fun openFilled(tab: Int, list: Int): RecyclerView {
        // Both records are written before the level opens, so the lists find them when they are
        // created.
        DatabaseAccess.getInstance().setBookmark(7, true)
        DatabaseAccess.getInstance().updateAnswer(11, false)
        v<RecyclerView>(R.id.rvLevels).getChildAt(0).performClick()
        TestApp.idle()
        tap(tab)
        val rv = v<RecyclerView>(list)
        // Exactly one row is expected: one bookmarked question and one wrong question, each from a
        // single topic.
        assertEquals(1, rv.childCount)
        return rv
    }

    private fun name(rv: RecyclerView) = rv.getChildAt(0).findViewById<TextView>(R.id.tvNameTopic).text.toString()

    /** Bookmarks lists the topic; a tap plays its bookmarked question as a type-2 exercise. */
    @Test
    fun bookmarksOpenExercise() {
        val rv = openFilled(R.id.btnTabBookmarks, R.id.rvBookMarks)
        assertEquals("Le verbe être au présent", name(rv))
        rv.getChildAt(0).performClick()
        TestApp.idle()
        // Bookmarked questions play as exercise type 2. Only question 7 is bookmarked, which gives
        // a progress of 1/1.
        assertEquals(2, ExerciseModel.instance!!.type)
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.frameContainer) is QuizFragment)
        assertEquals("Tu ___ en retard ce matin.", v<TextView>(R.id.tvQuestion).text.toString())
        assertEquals("1/1", v<TextView>(R.id.tvProgress).text.toString())
    }

    /** Wrong lists the topic; without premium a tap opens the shop instead of the exercise. */
    @Test
    fun wrongOpensShop() {
        val rv = openFilled(R.id.btnTabWrong, R.id.rvWrong)
        assertEquals("Le pluriel des noms", name(rv))
        rv.getChildAt(0).performClick()
        TestApp.idle()
        // No exercise starts because nothing stored makes premium active after reset. The shop
        // opens instead.
        assertNull(ExerciseModel.instance)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // btnPackage1 identifies the dialog as the shop.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnPackage1))
    }

    /** With nothing stored, each list shows its empty panel with a native ad. */
    @Test
    fun emptyListsShowPanelAndAd() {
        // Nothing is stored after reset, so both lists start empty.
        v<RecyclerView>(R.id.rvLevels).getChildAt(0).performClick()
        TestApp.idle()
        for ((tab, panel) in listOf(R.id.btnTabBookmarks to R.id.viewEmptyBookmarks, R.id.btnTabWrong to R.id.viewEmptyWrong)) {
            tap(tab)
            assertEquals(View.VISIBLE, v<View>(panel).visibility)
            // findViewById returns the first adNative in the hierarchy. Children there mean an ad
            // view was attached to the visible panel.
            assertTrue(v<ViewGroup>(R.id.adNative).childCount > 0)
        }
    }

    /** Leaving an empty list before its native ad has arrived is safe when the ad comes. */
    @Test
    fun leaveEmptyListBeforeAd() {
        v<RecyclerView>(R.id.rvLevels).getChildAt(0).performClick()
        TestApp.idle()
        // The tabs live in the level fragment's child manager. executePendingTransactions switches
        // tabs at once without running the looper, so the ad's callback arrives only after the
        // list has been left.
        val lists = a.supportFragmentManager.findFragmentById(R.id.frameContainer)!!.childFragmentManager
        for (tab in listOf(R.id.btnTabBookmarks, R.id.btnTabWrong)) {
            v<View>(tab).performClick()
            lists.executePendingTransactions()
            v<View>(R.id.btnTabTopics).performClick()
            lists.executePendingTransactions()
            TestApp.idle()
        }
        // The topic list still shows, so the late ad did not break the screen.
        assertEquals(View.VISIBLE, v<View>(R.id.rvTopic).visibility)
    }

    /** A Bookmarks or Wrong list that Android restores (after the process ended) shows its own level again. */
    @Test
    fun restoredListsKeepLevel() {
        DatabaseAccess.getInstance().setBookmark(7, true)
        DatabaseAccess.getInstance().updateAnswer(11, false)
        // A listener that does nothing, because these fragments are built directly rather than
        // from a topic screen.
        val none = object : ListTopicFragment.ViewFragmentListener { override fun onLoadData() {} }
        for ((list, id) in listOf(BookMarksFragment(1, "A1", none) to R.id.rvBookMarks, WrongFragment(1, "A1", none) to R.id.rvWrong)) {
            // Each list gets its own fresh MainActivity, independent of a.
            val c = Robolectric.buildActivity(MainActivity::class.java).setup()
            // commitNow attaches the fragment synchronously, so it is part of the saved state
            // before recreate.
            c.get().supportFragmentManager.beginTransaction().replace(R.id.frameContainer, list).commitNow()
            // recreate destroys and rebuilds the activity from saved state. The rebuilt fragment
            // must get its level back from that state, not from the constructor arguments.
            c.recreate()
            TestApp.idle()
            // One row means level 1's stored data was loaded again.
            assertEquals(1, c.get().findViewById<RecyclerView>(id).childCount)
        }
    }
}
