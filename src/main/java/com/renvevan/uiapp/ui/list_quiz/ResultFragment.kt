/*
 * Shows the score screen after a quiz and records the result. switch_ packs the quiz items, ids,
 * quiz type and an ads flag into the fragment arguments, and onCreate reads them back.
 * onViewCreated takes the correct-answer count from the shared ExerciseModel singleton, shows the
 * percentage and the correct and incorrect counts, and stores the count in the database by type.
 * setPosLesson then labels the previous and next buttons from the AppLayer lists by positionExe.
 * Last comes a possible banner followed by a rating prompt, which the "right_answer" preference
 * counter limits.
 */
package com.renvevan.uiapp.ui.list_quiz

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.data.model.english.Question
import com.renvevan.uiapp.ui.base.AppLayer
import com.renvevan.uiapp.ui.base.ICallBackDismissDialog
import com.renvevan.uiapp.ui.main.MainActivity
import com.renvevan.uiapp.utils.AnalyticsUtils
import com.renvevan.uiapp.utils.SharePreferencesManager
import com.renvevan.uiapp.utils.admod.AdManager
import com.renvevan.uiapp.utils.ext.activeRateApp
import com.renvevan.uiapp.utils.ext.onRating
import com.renvevan.uiapp.utils.ext.onViewBanner
import com.renvevan.uiapp.utils.ext.resetDataProgressbarAnswer

class ResultFragment : Fragment() {
    /**
     * Read from the arguments. When activeRateApp() is true and this flag is set, the banner and
     * rating check after the score is skipped.
     */
    private var isShowAdsInitializer: Boolean = false
    /**
     * This is only assigned when arguments exist. Reading it unassigned in onViewCreated throws,
     * and the catch there then skips the rest of the setup.
     */
    lateinit var itemsQuiz: ArrayList<Question>
    var idMixed = 0
    var idLesson = 0
    var percent = 0
    var exerciseModel: ExerciseModel? = null
    /**
     * From the arguments, this picks the database write: 0 saves against idMixed and 1 saves
     * against idLesson. Any other value saves nothing. setPosLesson uses exerciseModel.type
     * instead of this field.
     */
    var type = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLayer.getInstance().isListQuizActivity = false
        AnalyticsUtils.initCrashlytics(context!!)
        if (arguments != null) {
            // A missing "itemsQuiz" key throws here, outside any try block.
            itemsQuiz = arguments!!.getParcelableArrayList("itemsQuiz")!!
            idMixed = arguments!!.getInt("idMixed")
            idLesson = arguments!!.getInt("idLesson")
            type = arguments!!.getInt("type")
            isShowAdsInitializer = arguments!!.getBoolean("isShowAdsInitializer")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is the same singleton the quiz screens use, and every button handler below works
        // through it.
        exerciseModel = ExerciseModel.getInstance()
        try {
            resetDataProgressbarAnswer()
            requireView().findViewById<TextView>(R.id.btnCheckAnswers).setOnClickListener { v: View? -> exerciseModel!!.onCheckAnswer() }
            requireView().findViewById<TextView>(R.id.btnMoreExercies).setOnClickListener { v: View? ->
                exerciseModel!!.isStartQuiz = false
                // This resets the stored last question for the current exercise to 0. It reads the
                // model's ids before onDestroy(true) runs.
                DatabaseAccess.getInstance().updateLastQuestion(exerciseModel!!.idMixed, exerciseModel!!.idLesson, 0, exerciseModel!!.type, 0)
                exerciseModel!!.onDestroy(true)
            }
            requireView().findViewById<TextView>(R.id.btnTest).setOnClickListener { v: View? ->
                exerciseModel!!.onBtnResultScreenClick()
                exerciseModel!!.resetAnswer(false)
            }
            val count = exerciseModel!!.answerCount
            // The result is truncated, not rounded. For example, 7 of 10 gives 70.0 → 70, and 2 of
            // 3 gives 66.66 → 66. With an empty list, a count of 0 gives NaN → 0, and a positive
            // count gives Infinity → Int.MAX_VALUE.
            percent = (count.toFloat() / itemsQuiz.size * 100).toInt()
            requireView().findViewById<TextView>(R.id.textView5).text = "$percent %"
            requireView().findViewById<TextView>(R.id.tvCorrect).text = "Correct : $count"
            // This goes negative if answerCount exceeds the number of items.
            requireView().findViewById<TextView>(R.id.textView7).text = "Incorrect : " + (itemsQuiz.size - count)
            val tvContent = requireView().findViewById<TextView>(R.id.tvContent)
            tvContent!!.visibility = View.GONE
            if (type == 0) {
                DatabaseAccess.getInstance().inserAnswerMixed(idMixed, count)
            } else if (type == 1) {
                DatabaseAccess.getInstance().inserAnswerLesson(idLesson, count)
            }
            setPosLesson()
            // When activeRateApp() is false, the check runs every time. When it is true, the check
            // runs only if isShowAdsInitializer is false.
            if (activeRateApp()) {
                if (!isShowAdsInitializer) {
                    checkShowDialogRateOrPurchaseSale()
                }
            } else {
                checkShowDialogRateOrPurchaseSale()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun checkShowDialogRateOrPurchaseSale() {
        // With fewer than 5 shows and isShowAttendance set, this goes straight to the rating
        // check. Otherwise a banner is shown first. Dismissing the banner sets isShowAttendance to
        // true and countShow to 0, then runs the rating check.
        if (AdManager.getInstance().countShow < 5 && AdManager.getInstance().isShowAttendance) {
            showDialogRate(exerciseModel!!.answerCount)
        } else {
            onViewBanner(requireActivity(), object : ICallBackDismissDialog {
                override fun onDismiss() {
                    AdManager.getInstance().isShowAttendance = true
                    AdManager.getInstance().countShow = 0
                    showDialogRate(exerciseModel!!.answerCount)
                }
            })
        }
    }

    private fun setPosLesson() {
        try {
            if (exerciseModel!!.type == 1) {
                // This is clamped so index 0 still reads a valid item. At position 0 the previous
                // button is hidden below anyway.
                var posLate = exerciseModel!!.positionExe - 1
                if (posLate < 0) {
                    posLate = 0
                }
                // A null list or an out-of-range positionExe throws. The catch then skips
                // everything after, including the click listeners at the end.
                val lessonLate = AppLayer.getInstance().itemsLesson!![posLate]
                requireView().findViewById<TextView>(R.id.btnPrevious).text = lessonLate.lessonName
                // A next label is set only when a later item exists. At the last index the button
                // is hidden instead.
                if (exerciseModel!!.positionExe < AppLayer.getInstance().itemsLesson!!.size - 1) {
                    val lessonNext = AppLayer.getInstance().itemsLesson!![exerciseModel!!.positionExe + 1]
                    requireView().findViewById<TextView>(R.id.btnNext).text = lessonNext.lessonName
                }
                if (exerciseModel!!.positionExe == AppLayer.getInstance().itemsLesson!!.size - 1) {
                    requireView().findViewById<TextView>(R.id.btnNext).visibility = View.INVISIBLE
                }
                if (exerciseModel!!.positionExe == 0) {
                    requireView().findViewById<TextView>(R.id.btnPrevious).visibility = View.INVISIBLE
                } else if (exerciseModel!!.positionExe == 1 && lessonLate.lessonID == 0) {
                    requireView().findViewById<TextView>(R.id.btnPrevious).visibility = View.INVISIBLE
                }
            }
            if (exerciseModel!!.type == 0) {
                var posLate = exerciseModel!!.positionExe - 1
                if (posLate < 0) {
                    posLate = 0
                }
                val mixedLate = AppLayer.getInstance().itemsMixed!![posLate]
                requireView().findViewById<TextView>(R.id.btnPrevious).text = mixedLate.mixedName
                if (exerciseModel!!.positionExe < AppLayer.getInstance().itemsMixed!!.size - 1) {
                    val mixedNext = AppLayer.getInstance().itemsMixed!![exerciseModel!!.positionExe + 1]
                    requireView().findViewById<TextView>(R.id.btnNext).text = mixedNext.mixedName
                }
                if (exerciseModel!!.positionExe == 0) requireView().findViewById<TextView>(R.id.btnPrevious).visibility = View.INVISIBLE
                if (exerciseModel!!.positionExe == AppLayer.getInstance().itemsMixed!!.size - 1) requireView().findViewById<TextView>(R.id.btnNext).visibility = View.INVISIBLE
            }
            // Quiz types 2 and 3 have no previous/next navigation
            if (exerciseModel!!.type == 2) {
                requireView().findViewById<TextView>(R.id.btnPrevious).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.btnNext).visibility = View.GONE
            } else if (exerciseModel!!.type == 3) {
                requireView().findViewById<TextView>(R.id.btnPrevious).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.btnNext).visibility = View.GONE
            }
            // Each button moves positionExe by one and calls resetAnswer(true). INVISIBLE and GONE
            // views take no touches, so the hidden edge buttons never fire.
            requireView().findViewById<TextView>(R.id.btnPrevious).setOnClickListener { v: View? ->
                exerciseModel!!.positionExe = exerciseModel!!.positionExe - 1
                exerciseModel!!.resetAnswer(true)
            }
            requireView().findViewById<TextView>(R.id.btnNext).setOnClickListener { v: View? ->
                exerciseModel!!.positionExe = exerciseModel!!.positionExe + 1
                exerciseModel!!.resetAnswer(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        // This is set on every resume, not only the first one.
        exerciseModel!!.isResultAnswers = true
    }

    private fun showDialogRate(countAnswer: Int) {
        try {
            // "right_answer" counts qualifying results between rating prompts, with a default of
            // 0. "show_rating_app" must equal 2, which is also its default, for any prompt to
            // appear.
            var countRightAnswers = SharePreferencesManager.getInstance().getValue("right_answer", 0)
            val showRateApp = SharePreferencesManager.getInstance().getValue("show_rating_app", 2)
            if (countAnswer >= 6) {
                if (showRateApp == 2) {
                    // A result needs 6 or more correct answers to count. A counter of 0 or at
                    // least 600 shows the rating and restarts the count. Trace: the counter starts
                    // at 0, so the prompt shows and 1 is saved. The next 599 qualifying results
                    // raise it to 600, so the prompt shows again on the 601st.
                    if (countRightAnswers >= 600 || countRightAnswers == 0) {
                        countRightAnswers = 0
                        SharePreferencesManager.getInstance().setValue("right_answer", 0)
                        // If the host is not a MainActivity, this cast throws. The catch then
                        // leaves "right_answer" saved as 0 and skips the increment.
                        onRating(requireActivity() as MainActivity)
                    }
                    countRightAnswers++
                    SharePreferencesManager.getInstance().setValue("right_answer", countRightAnswers)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * The Bundle keys here must match the ones onCreate reads.
         */
        fun switch_(itemsQuiz: ArrayList<Question>, idMixed: Int, idLesson: Int, type: Int, isShowAdsInitializer: Boolean): ResultFragment {
            val fragment = ResultFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList("itemsQuiz", itemsQuiz)
            bundle.putInt("idMixed", idMixed)
            bundle.putInt("idLesson", idLesson)
            bundle.putInt("type", type)
            bundle.putBoolean("isShowAdsInitializer", isShowAdsInitializer)
            fragment.arguments = bundle
            return fragment
        }
    }
}
