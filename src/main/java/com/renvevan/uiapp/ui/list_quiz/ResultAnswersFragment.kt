/*
 * Shows a list of quiz questions and their answers in a RecyclerView, with native ads in two slots
 * of that list. The companion factory puts the questions in the arguments bundle, onCreate reads
 * them back, and onViewCreated builds the adapter. On each start, onStart fills the first ad slot
 * from the shared AdManager view and requests a second ad if that slot is empty. onDestroyView
 * detaches both ad views and clears the shared view, and the button hands control back through the
 * shared ExerciseModel.
 */
package com.renvevan.uiapp.ui.list_quiz

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.nativead.NativeAdView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.model.english.Question
import com.renvevan.uiapp.ui.list_quiz.adapter.ResultAnswersAdapter
import com.renvevan.uiapp.utils.AnalyticsUtils
import com.renvevan.uiapp.utils.admod.AdManager
import com.renvevan.uiapp.utils.ext.activeAdsNativeResultAnswerScreen
import com.renvevan.uiapp.utils.ext.activeTextHtmlKey
import com.renvevan.uiapp.utils.ext.textColorApp

class ResultAnswersFragment : Fragment() {
    lateinit var itemsQuiz: ArrayList<Question>
    var resultAnswersAdapter: ResultAnswersAdapter? = null

    companion object {
        /**
         * Stores the list under the key "itemsQuiz", which onCreate must read with the same
         * string.
         */
        fun switch(itemsQuiz: ArrayList<Question>): ResultAnswersFragment {
            val fragment = ResultAnswersFragment()
            val args = Bundle()
            args.putParcelableArrayList("itemsQuiz", itemsQuiz)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // If arguments are null, itemsQuiz stays uninitialised, so the later access in
            // initView throws and the catch in onViewCreated records it.
            itemsQuiz = it.getParcelableArrayList<Question>("itemsQuiz") as ArrayList<Question>
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_result_answers, container, false)
    }

    var exerciseModel: ExerciseModel? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        exerciseModel = ExerciseModel.instance

        // The try below keeps a failure while building the list from crashing the screen; the
        // exception is reported to Crashlytics instead.
        AnalyticsUtils.initCrashlytics(context!!)

        try {
            initView()
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun initView() {
        // Built here, so onStart, which runs after onViewCreated, finds a non-null adapter on the
        // first start.
        resultAnswersAdapter = ResultAnswersAdapter(
            context!!, itemsQuiz, textColorApp(), activeTextHtmlKey()
        )

        requireView().findViewById<RecyclerView>(R.id.rvResultAnswers).apply {
            layoutManager = LinearLayoutManager(context)
        }
        requireView().findViewById<RecyclerView>(R.id.rvResultAnswers).adapter = resultAnswersAdapter
        // Starts loading a native ad before onResultFragment(false) is passed to the shared model.
        requireView().findViewById<TextView>(R.id.btnTest).setOnClickListener {
            AdManager.getInstance().createNativeAd(requireContext())
            exerciseModel!!.onResultFragment(false)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        try {
            if (resultAnswersAdapter != null) {
                // Re-read on every start, so the first slot follows whatever the shared AdManager
                // view is now, including null.
                resultAnswersAdapter!!.adNativeViewPos4 = AdManager.getInstance().adNativeView
                // The check means the second ad is requested once; returning to this fragment
                // reuses the loaded view.
                if (resultAnswersAdapter!!.adNativeViewPos8 == null) {
                    if (activeAdsNativeResultAnswerScreen()) {
                        val adapter = resultAnswersAdapter!!
                        AdManager.getInstance().createNativeAd(
                            adapter.context,
                            object : AdManager.ICallBackNativeAd {
                                // Shows the loaded native ad in the second ad slot of the list
                                override fun onSuccess(nativeAdView: NativeAdView) {
                                    adapter.adNativeViewPos8 = nativeAdView
                                    adapter.notifyDataSetChanged()
                                }
                            }
                        )
                    }
                }
                // Redraws the list so the slot change from this start shows up.
                resultAnswersAdapter!!.notifyDataSetChanged()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        try {
            if (resultAnswersAdapter != null) {
                // An Android view can have only one parent, so each ad view is removed from its
                // current parent before it can be attached elsewhere.
                if (resultAnswersAdapter!!.adNativeViewPos4 != null)
                    (resultAnswersAdapter!!.adNativeViewPos4!!.parent as? ViewGroup)?.removeView(
                        resultAnswersAdapter!!.adNativeViewPos4
                    )
                if (resultAnswersAdapter!!.adNativeViewPos8 != null)
                    (resultAnswersAdapter!!.adNativeViewPos8!!.parent as? ViewGroup)?.removeView(
                        resultAnswersAdapter!!.adNativeViewPos8
                    )
                // Clears the shared view so the next screen does not reuse the one this list held.
                AdManager.getInstance().adNativeView = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
