/*
 * Shows the current exercise's questions one by one from the shared ExerciseModel. Each tap is
 * recorded as the answer, bookmark toggles are saved to the database, and the result screen opens
 * once every question is answered. ExerciseModel.instance must be set before this fragment is
 * created, because every handler dereferences it. progressAnswer is both the index of the shown
 * question and the count answered. So each answer advances it, saves it as the resume point and
 * redraws through showQuestion, which also detects the end.
 */
package com.renvevan.uiapp.ui.list_quiz

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.ui.base.AppLayer
import com.renvevan.uiapp.utils.UtilString
import com.renvevan.uiapp.utils.admod.AdManager
import com.renvevan.uiapp.utils.ext.activeTextHtmlKey
import com.renvevan.uiapp.utils.ext.isActivatePurchase
import com.renvevan.uiapp.utils.ext.textColorApp

/**
 * The quiz screen: the questions of ExerciseModel's exercise one at a time.
 */
class QuizFragment : Fragment() {
    /**
     * Taken from the singleton in onCreate; initializeInstance sets it before it switches to this
     * screen.
     */
    var exerciseModel: ExerciseModel? = null
    /**
     * Set once the result has been opened from the interstitial's close callback.
     */
    private var isShowResult = false
    /**
     * An option's position in this array plus one is its answer number, so btnOption1 means answer
     * 1.
     */
    private val optionIds = intArrayOf(R.id.btnOption1, R.id.btnOption2, R.id.btnOption3, R.id.btnOption4)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLayer.getInstance().isListQuizActivity = true
        exerciseModel = ExerciseModel.instance
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quiz, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvTask).setTextColor(textColorApp())
        requireView().findViewById<TextView>(R.id.tvQuestion).setTextColor(textColorApp())
        // Each option passes its 1-based number, which onAnswer compares against exerciseAnswer.
        optionIds.forEachIndexed { index, id ->
            requireView().findViewById<TextView>(id).setOnClickListener { onAnswer(index + 1) }
        }
        requireView().findViewById<TextView>(R.id.btnBookmark).setOnClickListener { onBookmark() }
        showQuestion()
    }

    private fun showQuestion() {
        val model = exerciseModel!!
        // Reached when the last answer moves progressAnswer to the list size, e.g. 10 of 10, or
        // straight away on an empty list, where 0 >= 0.
        if (model.progressAnswer >= model.itemsQuiz.size) {
            onFinish()
            return
        }
        val question = model.itemsQuiz[model.progressAnswer]
        requireView().findViewById<ProgressBar>(R.id.progressBar).max = model.itemsQuiz.size
        // The bar counts answered questions while the label numbers the shown one: with 3
        // answered, progress is 3 and the text reads 4/10.
        requireView().findViewById<ProgressBar>(R.id.progressBar).progress = model.progressAnswer
        requireView().findViewById<TextView>(R.id.tvProgress).text =
            "${model.progressAnswer + 1}/${model.itemsQuiz.size}"
        requireView().findViewById<TextView>(R.id.tvTask).text = question.exerciseTask
        UtilString().setTextHtml(
            requireView().findViewById(R.id.tvQuestion),
            question.exerciseQuestion,
            activeTextHtmlKey()
        )
        val options = arrayOf(
            question.exerciseOption1,
            question.exerciseOption2,
            question.exerciseOption3,
            question.exerciseOption4
        )
        // Options C and D are hidden when empty (two- and three-option questions)
        optionIds.forEachIndexed { index, id ->
            val btnOption = requireView().findViewById<TextView>(id)
            btnOption.text = options[index]
            btnOption.visibility = if (options[index].isEmpty()) View.GONE else View.VISIBLE
        }
        setBookmarkView(question.isBookmark)
    }

    private fun onAnswer(number: Int) {
        val model = exerciseModel!!
        // A tap that comes after the last question has nothing to answer
        val question = model.itemsQuiz.getOrNull(model.progressAnswer) ?: return
        question.numberAnswer = number
        // exerciseAnswer is on the same 1-to-4 scale as the tapped option's number.
        val isRight = number == question.exerciseAnswer
        if (isRight) model.answerCount++
        DatabaseAccess.getInstance().updateAnswer(question.exerciseID, isRight)
        // Saved after the increment, so the stored last question is the next unanswered index.
        // After the 10th of 10 it is 10, which ExerciseModel's resume check ignores because it
        // must be below the size, so a later start begins at 0.
        model.progressAnswer++
        DatabaseAccess.getInstance().updateLastQuestion(
            model.idMixed, model.idLesson, model.progressAnswer, model.type, model.answerCount
        )
        showQuestion()
    }

    private fun onBookmark() {
        val model = exerciseModel!!
        val question = model.itemsQuiz.getOrNull(model.progressAnswer) ?: return
        // Flips the in-memory question, mirrors it to the database, then redraws the button.
        question.isBookmark = !question.isBookmark
        DatabaseAccess.getInstance().setBookmark(question.exerciseID, question.isBookmark)
        setBookmarkView(question.isBookmark)
    }

    private fun setBookmarkView(isBookmark: Boolean) {
        val btnBookmark = requireView().findViewById<TextView>(R.id.btnBookmark)
        btnBookmark.setText(if (isBookmark) R.string.quiz_bookmarked else R.string.quiz_bookmark)
        btnBookmark.setCompoundDrawablesWithIntrinsicBounds(
            if (isBookmark) R.drawable.ic_bookmark_on else R.drawable.ic_bookmark, 0, 0, 0
        )
    }

    /**
     * All questions answered: the result opens, after an interstitial when AdManager says it is time.
     */
    private fun onFinish() {
        val model = exerciseModel!!
        val ads = AdManager.getInstance()
        // Premium users, and anyone whose ad has not loaded, go straight to the result with
        // isShowAdsInitializer false.
        if (!isActivatePurchase() && ads.adIsLoaded(requireActivity())) {
            ads.showInterstitial(requireActivity(), object : AdManager.ICallBackInterstitialAd {
                override fun onClose() {
                    // showInterstitial can report the close more than once; the result opens once
                    if (!isShowResult) {
                        isShowResult = true
                        model.onResultFragment(true)
                    }
                }
            })
        } else {
            model.onResultFragment(false)
        }
    }
}
