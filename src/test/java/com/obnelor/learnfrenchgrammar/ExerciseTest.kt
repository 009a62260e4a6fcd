package com.obnelor.learnfrenchgrammar

import android.app.Activity
import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.NativeAdView
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.ui.list_quiz.adapter.ResultAnswersAdapter
import com.renvevan.uiapp.utils.SharePreferencesManager
import com.renvevan.uiapp.utils.admod.AdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ExerciseTest {
    private lateinit var a: Activity
    private val options = intArrayOf(R.id.btnOption1, R.id.btnOption2, R.id.btnOption3, R.id.btnOption4)

    @Before
    fun setUp() = TestApp.reset()

    private fun v(id: Int): View = a.findViewById(id)
    private fun t(id: Int) = (v(id) as TextView).text.toString()
    private fun tap(id: Int) { v(id).performClick(); TestApp.idle() }
    private fun answer(vararg n: Int) = n.forEach { tap(options[it - 1]) }
    private fun row(rv: Int, p: Int): View {
        (v(rv) as RecyclerView).scrollToPosition(p)
        TestApp.idle()
        return (v(rv) as RecyclerView).findViewHolderForAdapterPosition(p)!!.itemView
    }
    private fun open(topicRow: Int) {
        a = TestApp.start()
        row(R.id.rvLevels, 0).performClick(); TestApp.idle()
        row(R.id.rvTopic, topicRow).performClick(); TestApp.idle()
    }
    private fun result() = listOf(t(R.id.textView5), t(R.id.tvCorrect), t(R.id.textView7))
    private fun icon(p: Int) =
        shadowOf(row(R.id.rvResultAnswers, p).findViewById<ImageView>(R.id.imageView4).drawable).createdFromResId
    private fun adsShown() = (a as AppCompatActivity).supportFragmentManager.findFragmentByTag("ResultFragment")!!
        .requireArguments().getBoolean("isShowAdsInitializer")

    /** A1, topic 1, one wrong answer: result figures, stored score, and the score on the level screen. */
    @Test
    fun topicExerciseGivesResultAndScore() {
        open(1)
        answer(1, 2, 3, 4, 2)
        assertEquals(listOf("80 %", "Correct : 4", "Incorrect : 1"), result())
        assertEquals(4, DatabaseAccess.getInstance().getScoreLesson(1))
        tap(R.id.btnMoreExercies)
        assertEquals("4/5", row(R.id.rvTopic, 1).findViewById<TextView>(R.id.tvScore).text)
    }

    /** Check answers marks the right answer with ic_check and the wrong one with ic_cross_red. */
    @Test
    fun reviewMarksRightAndWrong() {
        open(1)
        answer(1, 2, 3, 4, 2)
        tap(R.id.btnCheckAnswers)
        assertEquals(listOf(R.drawable.ic_check, R.drawable.ic_cross_red), listOf(icon(0), icon(4)))
    }

    /** Previous is hidden on the first topic, Next opens the next topics and is hidden on the last. */
    @Test
    fun previousNextAtBothEnds() {
        open(1)
        answer(1, 2, 3, 4, 1)
        assertEquals(View.INVISIBLE, v(R.id.btnPrevious).visibility)
        tap(R.id.btnNext)
        assertEquals("1/4", t(R.id.tvProgress))
        answer(1, 1, 2, 1)
        assertEquals("Les articles définis" to "Le pluriel des noms", t(R.id.btnPrevious) to t(R.id.btnNext))
        tap(R.id.btnNext)
        answer(2, 2, 1, 2)
        assertEquals(listOf("100 %", "Correct : 4", "Incorrect : 0"), result())
        assertEquals(View.VISIBLE to View.INVISIBLE, v(R.id.btnPrevious).visibility to v(R.id.btnNext).visibility)
    }

    /** Leaving an exercise halfway resumes at the stored question, earlier answers still counted. */
    @Test
    fun unfinishedExerciseResumes() {
        open(1)
        answer(2, 2)
        a.onBackPressed(); TestApp.idle()
        row(R.id.rvTopic, 1).performClick(); TestApp.idle()
        assertEquals("3/5", t(R.id.tvProgress))
        answer(3, 4, 1)
        assertEquals(listOf("80 %", "Correct : 4", "Incorrect : 1"), result())
    }

    /** The mixed row plays all the level's questions and stores the level's score; A1 is the first level. */
    @Test
    fun mixedTestUsesLevelQuestions() {
        open(0)
        assertEquals("1/13", t(R.id.tvProgress))
        answer(1, 2, 3, 4, 1, 1, 1, 2, 1, 2, 2, 1, 2)
        assertEquals("100 %", t(R.id.textView5))
        assertEquals(13, DatabaseAccess.getInstance().getScoreMixed(1))
        assertEquals(View.INVISIBLE, v(R.id.btnPrevious).visibility)
        assertEquals("Mixed test A2", t(R.id.btnNext))
    }

    /** The third exercise end shows the interstitial, then the result with isShowAdsInitializer. */
    @Test
    fun interstitialOnThirdExercise() {
        open(1)
        val shown = (1..3).map {
            if (it > 1) tap(R.id.btnTest)
            answer(1, 2, 3, 4, 1)
            adsShown()
        }
        assertEquals(listOf(false, false, true), shown)
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").count { it.msg == "Test ad: demo-interstitial-unit" })
        assertEquals("100 %", t(R.id.textView5))
    }

    /** Try again in the review loads a native ad into row 4 of the next review; none when premium. */
    @Test
    fun nativeAdInReviewRow4NoneWhenPremium() {
        open(1)
        answer(1, 2, 3, 4, 1)
        tap(R.id.btnCheckAnswers)
        tap(R.id.btnTest)
        tap(R.id.btnCheckAnswers)
        assertTrue((row(R.id.rvResultAnswers, 3).findViewById<ViewGroup>(R.id.adNative)).getChildAt(0) is NativeAdView)
        SharePreferencesManager.instance.setValue("expiryTimeMillis", System.currentTimeMillis() + 86400000L)
        tap(R.id.btnTest)
        tap(R.id.btnCheckAnswers)
        assertEquals(0, row(R.id.rvResultAnswers, 3).findViewById<ViewGroup>(R.id.adNative).childCount)
        assertEquals(null, AdManager.getInstance().adNativeView)
    }

    /** A review row that showed the row-4 ad and is reused for row 8 holds only the row-8 ad. */
    @Test
    fun reusedReviewRowHoldsOneAd() {
        a = TestApp.start()
        val adapter = ResultAnswersAdapter(a, DatabaseAccess.getInstance().getQuestionsMixed(1), Color.BLACK, "")
        adapter.adNativeViewPos4 = NativeAdView(a)
        adapter.adNativeViewPos8 = NativeAdView(a)
        val holder = adapter.onCreateViewHolder(FrameLayout(a), 0)
        adapter.onBindViewHolder(holder, 3)
        adapter.onBindViewHolder(holder, 7)
        assertEquals(listOf(adapter.adNativeViewPos8), (0 until holder.adNative.childCount).map { holder.adNative.getChildAt(it) })
    }

    /** A show before any interstitial load reports the close once; each native-ad request reports to its own caller. */
    @Test
    fun adCallbacksReachTheirCaller() {
        a = TestApp.start()
        var closes = 0
        AdManager.getInstance().showInterstitial(a, object : AdManager.ICallBackInterstitialAd {
            override fun onClose() { closes++ }
        })
        TestApp.idle()
        assertEquals(1, closes)
        val got = ArrayList<String>()
        for (caller in listOf("first", "second")) {
            AdManager.getInstance().createNativeAd(a, object : AdManager.ICallBackNativeAd {
                override fun onSuccess(adView: NativeAdView) { got.add(caller) }
            })
            TestApp.idle()
        }
        assertEquals(listOf("first", "second"), got)
    }
}
