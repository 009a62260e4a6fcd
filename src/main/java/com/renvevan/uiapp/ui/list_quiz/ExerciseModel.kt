package com.renvevan.uiapp.ui.list_quiz

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.data.model.english.Question
import com.renvevan.uiapp.ui.base.AppLayer
import com.renvevan.uiapp.utils.ext.switchFragment

/**
 * One running exercise. Types: 0 a level's mixed test (idMixed), 1 a topic (idLesson), 2 a topic's
 * bookmarked questions, 3 a topic's wrongly answered questions (idLesson holds the topic for 2 and 3).
 */
class ExerciseModel {
    lateinit var activity: AppCompatActivity
    var isStartQuiz = false
    var isResultAnswers = false
    var idMixed = 0
    var idLesson = 0
    var type = 0
    // Index in AppLayer.itemsMixed (type 0) or AppLayer.itemsLesson (type 1)
    var positionExe = 0
    var answerCount = 0
    // Questions answered so far, which is also the index of the question on screen
    var progressAnswer = 0
    var itemsQuiz: ArrayList<Question> = ArrayList()
    // Back stack size at the level screen, so the exercise's screens can be popped back to it
    private var countBackStack = 0

    companion object {
        @JvmField
        var instance: ExerciseModel? = null

        fun getInstance(): ExerciseModel? = instance

        /**
         * Starts an exercise from a list of the level screen. With isRestart false an unfinished
         * type 0 or 1 exercise resumes at its stored last question.
         */
        fun initializeInstance(context: Context, id: Int, type: Int, isRestart: Boolean, position: Int) {
            val model = ExerciseModel()
            model.activity = context as AppCompatActivity
            model.type = type
            model.positionExe = position
            if (type == 0) model.idMixed = id else model.idLesson = id
            model.countBackStack = model.activity.supportFragmentManager.backStackEntryCount
            instance = model
            model.loadQuestions()
            model.startQuiz(isRestart)
        }
    }

    private fun loadQuestions() {
        itemsQuiz = when (type) {
            0 -> DatabaseAccess.getInstance().getQuestionsMixed(idMixed)
            1 -> DatabaseAccess.getInstance().getQuestionsLesson(idLesson)
            2 -> DatabaseAccess.getInstance().getQuestionsBookmark(idLesson)
            else -> DatabaseAccess.getInstance().getQuestionsWrong(idLesson)
        }
    }

    private fun startQuiz(isRestart: Boolean) {
        answerCount = 0
        progressAnswer = 0
        if (!isRestart && (type == 0 || type == 1)) {
            val last = DatabaseAccess.getInstance().getLastQuestion(idMixed, idLesson, type)
            if (last > 0 && last < itemsQuiz.size) {
                progressAnswer = last
                answerCount = countRightAnswers(last)
            }
        }
        isStartQuiz = true
        isResultAnswers = false
        popToLevel()
        switchFragment(activity, QuizFragment(), "QuizFragment", true)
    }

    /**
     * On resume, the questions before the last one count as right unless their stored answer is
     * wrong.
     */
    private fun countRightAnswers(last: Int): Int {
        val wrongIds = HashSet<Int>()
        itemsQuiz.subList(0, last).map { it.topicID }.distinct().forEach { topicId ->
            DatabaseAccess.getInstance().getQuestionsWrong(topicId).forEach { wrongIds.add(it.exerciseID) }
        }
        var count = 0
        for (i in 0 until last) {
            val question = itemsQuiz[i]
            if (!wrongIds.contains(question.exerciseID)) {
                question.numberAnswer = question.exerciseAnswer
                count++
            }
        }
        return count
    }

    private fun popToLevel() {
        val fm = activity.supportFragmentManager
        if (fm.backStackEntryCount > countBackStack) {
            fm.popBackStack(fm.getBackStackEntryAt(countBackStack).id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    fun onResultFragment(isShowAdsInitializer: Boolean) {
        isStartQuiz = false
        popToLevel()
        switchFragment(
            activity,
            ResultFragment.switch_(itemsQuiz, idMixed, idLesson, type, isShowAdsInitializer),
            "ResultFragment",
            true
        )
    }

    fun onCheckAnswer() {
        switchFragment(activity, ResultAnswersFragment.switch(itemsQuiz), "ResultAnswersFragment", true)
    }

    fun onBtnResultScreenClick() {
        isResultAnswers = false
    }

    /**
     * Clears the answers and starts again: the same questions, or with startNew the exercise at
     * the new positionExe.
     */
    fun resetAnswer(startNew: Boolean) {
        if (startNew) {
            if (type == 0) {
                idMixed = AppLayer.getInstance().itemsMixed!![positionExe].levelID
            } else if (type == 1) {
                idLesson = AppLayer.getInstance().itemsLesson!![positionExe].topicID
            }
            loadQuestions()
        } else {
            itemsQuiz.forEach { it.numberAnswer = 0 }
            DatabaseAccess.getInstance().resetAnswers(itemsQuiz)
            DatabaseAccess.getInstance().updateLastQuestion(idMixed, idLesson, 0, type, 0)
        }
        startQuiz(true)
    }

    /**
     * Ends the exercise; backToLevel returns to the level screen.
     */
    fun onDestroy(backToLevel: Boolean) {
        isStartQuiz = false
        isResultAnswers = false
        if (backToLevel) popToLevel()
    }
}
