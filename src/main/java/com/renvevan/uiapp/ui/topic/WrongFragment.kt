/*
 * Shows the topics recorded as wrong for one level, using the same list, empty-state and native-ad
 * layout pattern as the bookmarks screen. The level and title survive recreation through the
 * arguments bundle, and onCreate reads them back. The list is filled once in initView when the
 * view is created and queried again in onStart on every start. onResume replays the list's layout
 * animation. The listener's onLoadData runs before each query, and no exception is caught here.
 * Opening a topic's exercise depends on requestIAP returning true.
 */
package com.renvevan.uiapp.ui.topic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.data.model.english.Topics
import com.renvevan.uiapp.ui.list_quiz.ExerciseModel
import com.renvevan.uiapp.ui.topic.adapter.TopickAdapter
import com.renvevan.uiapp.utils.AnalyticsUtils
import com.renvevan.uiapp.utils.admod.AdManager
import com.renvevan.uiapp.utils.ext.requestIAP

/**
 * Every constructor parameter has a default, so Android can create the fragment with no arguments
 * and onCreate then takes the level and title from the bundle.
 */
class WrongFragment(
    private var level: Int = 0,
    private var title: String = "",
    listener: ListTopicFragment.ViewFragmentListener? = null)
    : Fragment(), TopickAdapter.TopickPakageAdapterListioner {
    /**
     * This field is public and mutable. onCreate replaces it only when it is null.
     */
    var listener: ListTopicFragment.ViewFragmentListener? = null
    private var topickAdapter: TopickAdapter?=null
    init {
        this.listener = listener
        // Kept in the arguments, so a fragment that Android restores has them too
        arguments = Bundle().apply { putInt("level", level); putString("title", title) }
    }

    override fun onResume() {
        super.onResume()
       if(requireView().findViewById<RecyclerView>(R.id.rvWrong)!=null){
           // On every resume the layout animation is scheduled again and the list is made visible.
           requireView().findViewById<RecyclerView>(R.id.rvWrong).scheduleLayoutAnimation()
           requireView().findViewById<RecyclerView>(R.id.rvWrong).visibility  = View.VISIBLE;
       }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { level = it.getInt("level"); title = it.getString("title", "") }
        // The listener falls back to the parent ListTopicFragment's viewFragmentListener only when
        // none was given. Otherwise it stays null and the onLoadData calls do nothing.
        listener = listener ?: (parentFragment as? ListTopicFragment)?.viewFragmentListener
        AnalyticsUtils.initCrashlytics(requireContext())
        topickAdapter = TopickAdapter(requireContext(),2,this)
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_wrong, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView();
    }

    fun initView(){
        requireView().findViewById<RecyclerView>(R.id.rvWrong).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvWrong).adapter = topickAdapter
        // This first fill happens when the view is made. onStart follows and runs the same query
        // again.
        var list = DatabaseAccess.getInstance().getTopicsWrongByLevel(level)
        topickAdapter?.loadData(list,false)
    }

    override fun onStart() {
        super.onStart()
        onLoadData()
    }
    private fun onLoadData() {
        // The listener is notified before the query, so it runs even if the query or a view lookup
        // below then throws.
        listener?.onLoadData()
        var list: ArrayList<Topics> = DatabaseAccess.getInstance().getTopicsWrongByLevel(level)

        // With no wrong topics for the level, the empty panel replaces the list and a native ad is
        // requested.
        if (list.size==0){
            requireView().findViewById<LinearLayout>(R.id.viewEmptyWrong).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rvWrong).visibility = View.GONE
            AdManager.getInstance().createNativeAd3(requireContext(),0,{nativeAd->
                // The ad may arrive after the user has left this list
                if (view == null) return@createNativeAd3
                requireView().findViewById<LinearLayout>(R.id.viewNativeAd).visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.adNative).visibility = View.VISIBLE
                // The ad view is detached from any earlier parent, because addView throws
                // IllegalStateException for a child that is still attached.
                if(nativeAd.parent != null){
                    (nativeAd.parent as ViewGroup).removeView(nativeAd)
                }
                requireView().findViewById<FrameLayout>(R.id.adNative).addView(nativeAd)
            })
        }else{
            requireView().findViewById<LinearLayout>(R.id.viewEmptyWrong).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rvWrong).visibility = View.VISIBLE
            topickAdapter?.loadData(list,false)
        }

    }
    override fun onClickTopic(
        item: Topics,
        position: Int,
    ) {
        // The exercise opens only when requestIAP returns true. Otherwise the tap has no effect
        // here.
        if(requireActivity().requestIAP()){
            ExerciseModel.initializeInstance(requireContext(),item.topicID,3,false,position)
        }
    }

    override fun onClickMixed() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the adapter's native ads are released here. The adapter itself is kept for the next
        // view.
        topickAdapter?.removerListNativeAds()
    }
}
