/*
 * Builds the review list for a finished quiz, one row per answered Question, showing the task, the
 * question text, up to four lettered options, optional explanations and a check or cross icon.
 * Option colours are set in three passes: the correct option in the primary-dark colour, then the
 * user's chosen option in the accent colour, then the correct option again. The constructor takes
 * the ad view AdManager already holds for the fourth row and asks AdManager to create another for
 * the eighth row, storing it when the callback runs. onBindViewHolder then moves the ad matching
 * the row's position into that row's ad container and hides the ad slot on every other row.
 */
package com.renvevan.uiapp.ui.list_quiz.adapter

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.NativeAdView
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.model.english.Question
import com.renvevan.uiapp.ui.base.AppLayer
import com.renvevan.uiapp.utils.UtilString
import com.renvevan.uiapp.utils.admod.AdManager
import com.renvevan.uiapp.utils.ext.activeAdsNativeResultAnswerScreen

/**
 * Every row, including the ones that carry an ad, inflates the same layout, so ads appear inside
 * question rows rather than as rows of their own.
 */
class ResultAnswersAdapter(
    var context: Context,
    itemsQuiz: ArrayList<Question>,
    colorText: Int,
    activeTextHtml: String
) :
    RecyclerView.Adapter<ResultAnswersAdapter.ResultHolder>() {

    /**
     * Assigned in init. Its size is the item count, so there is exactly one row per question.
     */
    var itemsQuiz: ArrayList<Question>
    var colorText: Int = 0
    var activeTextHtml: String = ""
    var ANSWER_ITEM_TYPE = 0
        private set

    /**
     * Shown at adapter position 3, the fourth row. It is taken once in init from AdManager's
     * shared view and stays null if AdManager had none then.
     */
    var adNativeViewPos4: NativeAdView? = null
    /**
     * Filled from the createNativeAd3 callback. The callback triggers no notify call, so a row at
     * position 7 that was bound before it ran gets the ad only when it is bound again.
     */
    var adNativeViewPos8: NativeAdView? = null

    init {
        this.itemsQuiz = itemsQuiz
        this.context = context
        this.colorText = colorText
        this.activeTextHtml = activeTextHtml
        if (AdManager.getInstance().adNativeView != null) {
            adNativeViewPos4 = AdManager.getInstance().adNativeView
        }

        // adNativeViewPos8 is still null at this point in init, so whether an ad is requested
        // depends only on activeAdsNativeResultAnswerScreen().
        if (adNativeViewPos8 == null && activeAdsNativeResultAnswerScreen()) {
            AdManager.getInstance().createNativeAd3(
                context
            ) {

                Log.e("ResultAnswersAdapter", " createNativeAd")
                adNativeViewPos8 = it
            }
        }

    }

    val NATIVEAD_ITEM_TYPE = 1

    /**
     * viewType is not consulted; all rows share item_result_answers and are set up fully in
     * onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_result_answers, parent, false)

        return ResultHolder(view)
    }

    override fun getItemCount(): Int {
        return itemsQuiz.size
    }

    override fun onBindViewHolder(holderView: ResultHolder, position: Int) {

        getItemViewType(position)
        var question: Question = itemsQuiz[position]
        holderView.run {

            // Colours and texts are set again on every bind because holders are recycled between
            // questions.
            tvTitleQuiz.setTextColor(colorText)

            tvQuiz.setTextColor(colorText)
            tvTitleQuiz.text = question.exerciseTask

            UtilString().setTextHtml(tvQuiz, question.exerciseQuestion, activeTextHtml)

            // For this one package name, both explanation titles and the English explanation are
            // hidden. The main explanation gets 12 px of top and bottom padding, since setPadding
            // takes pixels.
            if (AppLayer.getInstance().PACKET_NAME.equals("com.obnelor.learnenglish")) {
                tvTitleDeutsch.visibility = View.GONE
                tvTitleEnglish.visibility = View.GONE
                tvExploretionEnglish.visibility = View.GONE
                tvExploretion.setPadding(0, 12, 0, 12)
            } else {
                // TextUtils.isEmpty is true for null or "", so the English title and text appear
                // only when an English explanation exists.
                if (!TextUtils.isEmpty(question.exerciseExplanationEnglish)) {
                    tvTitleEnglish.visibility = View.VISIBLE
                    tvExploretionEnglish.visibility = View.VISIBLE
                    UtilString().setTextHtml(
                        tvExploretionEnglish,
                        question.exerciseExplanationEnglish,
                        activeTextHtml
                    )
                } else {
                    tvTitleEnglish.visibility = View.GONE
                    tvExploretionEnglish.visibility = View.GONE
                }
                // Only these three package names set the title texts. For any other package in
                // this branch, the titles keep whatever text the layout defines.
                if (AppLayer.getInstance().PACKET_NAME.equals("com.obnelor.learnfrenchgrammar")) {
                    tvTitleDeutsch.text =
                        context.resources.getString(R.string.explanation_french) + ":"
                    tvTitleEnglish.text = "english:"

                } else if (AppLayer.getInstance().PACKET_NAME.equals("com.learnspanish.android")) {
                    tvTitleEnglish.text = "english:"
                    tvTitleDeutsch.text =
                        context.resources.getString(R.string.explanation_spanish) + ":"

                } else if (AppLayer.getInstance().PACKET_NAME.equals("com.obnelor.learnportuguese")) {
                    tvTitleEnglish.text = "english:"
                    tvTitleDeutsch.text =
                        context.resources.getString(R.string.explanation_portuguese) + ":"

                }
            }
            UtilString().setTextHtml(tvExploretion, question.exerciseExplanation, activeTextHtml)

            // An empty explanation hides its view, but it has already been passed to setTextHtml
            // above.
            if (question.exerciseExplanation.length == 0) {
                tvExploretion.visibility = View.GONE
            } else {
                tvExploretion.visibility = View.VISIBLE
            }
            // Options A and B are always shown. C and D are hidden when their text is empty, so a
            // question with only two options shows only A and B.
            tvOption1.text = "A - " + question.exerciseOption1
            tvOption2.text = "B - " + question.exerciseOption2
            if (question.exerciseOption3.length != 0) {
                tvOption3.visibility = View.VISIBLE
                tvOption3.text = "C - " + question.exerciseOption3
            } else {
                tvOption3.visibility = View.GONE
            }

            if (question.exerciseOption4.length != 0) {
                tvOption4.visibility = View.VISIBLE
                tvOption4.text = "D - " + question.exerciseOption4
            } else {
                tvOption4.visibility = View.GONE
            }


            // The icon compares the chosen number with the correct number: a check when they
            // match, a red cross otherwise.
            if (question.numberAnswer == question.exerciseAnswer) {
                imgResult.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_check
                    )
                )

            } else {
                imgResult.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_cross_red
                    )
                )
            }

            // Values 1 to 3 pick that option. Any other exerciseAnswer, including 4 or 0, falls to
            // the last branch and marks option D as correct.
            val tvCorrectAnswer: TextView
            if (question.exerciseAnswer == 1) {
                tvOption1.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorPrimaryDark
                    )
                )

                tvOption2.setTextColor(colorText)
                tvOption3.setTextColor(colorText)
                tvOption4.setTextColor(colorText)
                tvCorrectAnswer = tvOption1

            } else if (question.exerciseAnswer == 2) {
                tvOption1.setTextColor(colorText)

                tvOption2.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorPrimaryDark
                    )
                )

                tvOption3.setTextColor(colorText)
                tvOption4.setTextColor(colorText)
                tvCorrectAnswer = tvOption2
            } else if (question.exerciseAnswer == 3) {

                tvOption1.setTextColor(colorText)
                tvOption2.setTextColor(colorText)
                tvOption3.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorPrimaryDark
                    )
                )
                tvOption4.setTextColor(colorText)
                tvCorrectAnswer = tvOption3

            } else {
                tvOption1.setTextColor(colorText)
                tvOption2.setTextColor(colorText)
                tvOption3.setTextColor(colorText)
                tvOption4.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorPrimaryDark
                    )
                )
                tvCorrectAnswer = tvOption4
            }


            // The chosen option turns accent and the other three are reset to colorText, which
            // also wipes the primary-dark colour set above. That is why the correct option is
            // coloured again afterwards. A numberAnswer outside 1 to 4 leaves the first pass
            // untouched. Example: exerciseAnswer 2 and numberAnswer 3 give B dark, then B plain
            // with C accent, then B dark again, ending with B dark and C accent.
            if (question.numberAnswer == 1) {
                tvOption1.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorAccent
                    )
                )
                tvOption2.setTextColor(colorText)
                tvOption3.setTextColor(colorText)
                tvOption4.setTextColor(colorText)

            } else if (question.numberAnswer == 2) {
                tvOption1.setTextColor(colorText)
                tvOption2.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorAccent
                    )
                )
                tvOption3.setTextColor(colorText)
                tvOption4.setTextColor(colorText)
            } else if (question.numberAnswer == 3) {
                tvOption1.setTextColor(colorText)
                tvOption2.setTextColor(colorText)
                tvOption3.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorAccent
                    )
                )
                tvOption4.setTextColor(colorText)

            } else if (question.numberAnswer == 4) {
                tvOption1.setTextColor(colorText)
                tvOption2.setTextColor(colorText)
                tvOption3.setTextColor(colorText)
                tvOption4.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorAccent
                    )
                )
            }

            // The correct option always ends up highlighted, even when it was the chosen one
            tvCorrectAnswer.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.colorPrimaryDark
                )
            )

        }
        // The ad is chosen by position only: position 3 takes adNativeViewPos4, position 7 takes
        // adNativeViewPos8, and every other position gets none and falls to the hiding branch.
        var nativeAdView: NativeAdView? = null

        if (position == 3)
            nativeAdView = adNativeViewPos4

        if (position == 7 && adNativeViewPos8 != null)
            nativeAdView = adNativeViewPos8

        nativeAdView?.let { adView ->

            holderView.run {

                // The wrapper and the frame are both made visible, because a recycled holder may
                // have had them hidden by the branch below.
                viewAdNative.visibility = View.VISIBLE
                holderView.adNative.visibility = View.VISIBLE

                // Any exception while moving the ad is printed and otherwise ignored, leaving the
                // ad slot visible.
                try {

                    // Called each time a row with an ad is bound, before the ad view is attached.
                    AppLayer.getInstance()
                        .setEventClickNativeAds("click_ExerciseReviewNativeAds")
                    // A View can have only one parent, and addView throws IllegalStateException if
                    // the ad is still attached to a row bound earlier. So it is detached from that
                    // row first, which also empties the earlier row's slot.
                    if (adView.parent != null) {

                        (adView.parent as ViewGroup).removeView(adView)
                    }
                    // A reused holder may still hold the other row's ad
                    holderView.adNative.removeAllViews()
                    holderView.adNative.addView(adView)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } ?: run {

            holderView.run {

                // Rows without an ad must hide both views explicitly, since the holder may have
                // shown an ad at position 3 or 7 before being recycled.
                viewAdNative.visibility = View.GONE
                holderView.adNative.visibility = View.GONE
            }
        }

    }

    var isCheckAds = false

    /**
     * Looks up each child view once per inflated row, so binding does no repeated findViewById
     * calls.
     */
    class ResultHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        val tvTitleQuiz = mView.findViewById<TextView>(R.id.tvTitleQuiz)
        val tvQuiz = mView.findViewById<TextView>(R.id.textView8)
        val tvOption1 = mView.findViewById<TextView>(R.id.tvOption1)
        val tvOption2 = mView.findViewById<TextView>(R.id.tvOption2)
        val tvOption3 = mView.findViewById<TextView>(R.id.tvOption3)
        val tvOption4 = mView.findViewById<TextView>(R.id.tvOption4)
        val tvExploretion = mView.findViewById<TextView>(R.id.textView10)
        val imgResult = mView.findViewById<ImageView>(R.id.imageView4)

        val tvExploretionEnglish = mView.findViewById<TextView>(R.id.tvEnglish)
        val tvTitleDeutsch = mView.findViewById<TextView>(R.id.tvTitleDeutsch)
        val tvTitleEnglish = mView.findViewById<TextView>(R.id.tvTitleEnglish)

        /**
         * viewAdNative is the outer ad area and adNative is the frame that receives the
         * NativeAdView; the adapter always shows or hides them together.
         */
        val viewAdNative = mView.findViewById<View>(R.id.viewAdNative)
        val adNative = mView.findViewById<FrameLayout>(R.id.adNative)
    }

    class AdHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        val viewParentAd = mView.findViewById<LinearLayout>(R.id.viewParentAd)
        val adNative = mView.findViewById<FrameLayout>(R.id.adNative)
    }
}
