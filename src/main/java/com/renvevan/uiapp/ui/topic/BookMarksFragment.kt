/*
 * Shows the bookmarked topics for one level as a list, or an empty-state panel with a native ad
 * when there are none. Level and title come from the constructor or, after Android restores the
 * fragment, from the arguments bundle. onCreate builds the adapter once, onViewCreated attaches it
 * to the RecyclerView, and onStart queries the database again on every start, so coming back to
 * the screen reloads the list. After each load the listener's onLoadData is called. Tapping a
 * topic passes its id and position to ExerciseModel, and onDestroyView tells the adapter to drop
 * its native ads.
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

/**
 * Level and title stay at 0 and "" until the constructor or onCreate sets them.
 */
class BookMarksFragment : Fragment, TopickAdapter.TopickPakageAdapterListioner {
    private var title: String = ""
    private var level: Int = 0
    private var topickAdapter: TopickAdapter?=null
    private var listener: ListTopicFragment.ViewFragmentListener?=null
    /**
     * The no-argument form, used when Android restores the fragment, takes the level and title
     * from the arguments and the listener from the level screen holding it.
     */
    constructor()
    /**
     * The values go into both the fields and the arguments bundle, so a copy rebuilt through the
     * no-argument constructor gets the same level and title.
     */
    constructor(level: Int,title: String, listener: ListTopicFragment.ViewFragmentListener){
       this.level = level
       this.title = title
       this.listener = listener
       arguments = Bundle().apply { putInt("level", level); putString("title", title) }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getInt gives 0 and getString gives "" when a key is absent, so both fields always end up
        // non-null.
        arguments?.let { level = it.getInt("level"); title = it.getString("title", "") }
        // A listener passed to the constructor is kept. Only when it is null is the parent's
        // viewFragmentListener used. If the parent is not a ListTopicFragment the listener stays
        // null, and the later notifications are skipped.
        listener = listener ?: (parentFragment as? ListTopicFragment)?.viewFragmentListener
        AnalyticsUtils.initCrashlytics(context!!)
        // The adapter belongs to the fragment instance, not to the view, so it lives on when the
        // view is destroyed and made again.
        topickAdapter = TopickAdapter(context!!,1,this)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_book_marks, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView(){
        requireView().findViewById<RecyclerView>(R.id.rvBookMarks).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvBookMarks).adapter = topickAdapter
    }

    override fun onStart() {
        super.onStart()
       // This runs on each start, for example on returning from an exercise, so the list shows the
       // current bookmark rows.
       onLoadData()
    }

    private fun onLoadData(){
        try {
            // An empty result switches to the empty state. For example, a level with no bookmarks
            // shows viewEmptyBookmarks, hides rvBookMarks and asks for an ad.
            var list: ArrayList<Topics> = DatabaseAccess.getInstance().getTopicsBookmarksByLevel(level)
            if (list.size==0){
                requireView().findViewById<LinearLayout>(R.id.viewEmptyBookmarks).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rvBookMarks).visibility = View.GONE
                AdManager.getInstance().createNativeAd3(requireContext(),0,{nativeAd->
                    // The ad may arrive after the user has left this list
                    if (view == null) return@createNativeAd3
                    requireView().findViewById<LinearLayout>(R.id.viewNativeAd).visibility = View.VISIBLE
                    requireView().findViewById<FrameLayout>(R.id.adNative).visibility = View.VISIBLE
                    // A view can have only one parent, and addView throws IllegalStateException
                    // for a child that is still attached. The ad is therefore detached from any
                    // earlier container first.
                    if(nativeAd.parent != null){
                        (nativeAd.parent as ViewGroup).removeView(nativeAd)
                    }
                    requireView().findViewById<FrameLayout>(R.id.adNative).addView(nativeAd)
                })

            }else{
                requireView().findViewById<LinearLayout>(R.id.viewEmptyBookmarks).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rvBookMarks).visibility = View.VISIBLE
                topickAdapter?.loadData(list,false)
            }
            // The listener is told in both branches, including when the list is empty.
            listener?.onLoadData()
        }catch (e:Exception){
            // Any exception from the query or the view lookups is printed and swallowed, and the
            // views keep whatever state they had before.
            e.printStackTrace()
        }
    }

    override fun onClickTopic(
        item: Topics,
        position: Int,
    ) {
        ExerciseModel.initializeInstance(requireContext(),item.topicID,2,false,position)
    }

    override fun onClickMixed() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        topickAdapter?.removerListNativeAds()
    }
}
