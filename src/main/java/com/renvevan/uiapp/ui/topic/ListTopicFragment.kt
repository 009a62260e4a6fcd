/*
 * Shows one level's topics with their scores, plus Bookmarks and Wrong tabs, and starts exercises
 * from them. switch_ packs the level id and name into arguments that onCreate reads. onResume sets
 * the title and reloads the list, and the child tabs can ask for the same reload through
 * viewFragmentListener. Before an exercise starts, the topic and level lists are copied into
 * AppLayer, so the exercise's position index points into the same list the tapped row came from.
 */
package com.renvevan.uiapp.ui.topic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.data.model.english.Topics
import com.renvevan.uiapp.ui.base.AppLayer
import com.renvevan.uiapp.ui.base.BaseActivity
import com.renvevan.uiapp.ui.list_quiz.ExerciseModel
import com.renvevan.uiapp.ui.topic.adapter.TopickAdapter

/**
 * The level screen: its topics (first row the level's mixed test), and the Bookmarks and Wrong
 * lists in a child container.
 */
class ListTopicFragment : Fragment(), TopickAdapter.TopickPakageAdapterListioner {
    private var levelID = 0
    private var levelName = ""
    private var topickAdapter: TopickAdapter? = null
    /**
     * Row 0 is the mixed test and rows from 1 on are the level's topics, matching the adapter
     * positions.
     */
    private var listTopics = ArrayList<Topics>()
    // 0 topics, 1 bookmarks, 2 wrong
    private var tab = 0
    // The Bookmarks and Wrong lists ask for the scores to be refreshed through this
    val viewFragmentListener = object : ViewFragmentListener {
        override fun onLoadData() {
            // this@ points at the fragment's own onLoadData, not at this object's.
            this@ListTopicFragment.onLoadData()
        }
    }

    companion object {
        fun switch_(levelID: Int, levelName: String): ListTopicFragment {
            val fragment = ListTopicFragment()
            val bundle = Bundle()
            bundle.putInt("levelID", levelID)
            bundle.putString("levelName", levelName)
            fragment.arguments = bundle
            return fragment
        }
    }

    interface ViewFragmentListener {
        fun onLoadData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the level stays 0 and the name stays empty.
        if (arguments != null) {
            levelID = requireArguments().getInt("levelID")
            levelName = requireArguments().getString("levelName", "")
        }
        // Type 0 gives the score column and the mixed-test click path.
        topickAdapter = TopickAdapter(requireContext(), 0, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_list_topic, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.rvTopic).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvTopic).adapter = topickAdapter
        requireView().findViewById<TextView>(R.id.btnTabTopics).setOnClickListener { showTab(0) }
        requireView().findViewById<TextView>(R.id.btnTabBookmarks).setOnClickListener { showTab(1) }
        requireView().findViewById<TextView>(R.id.btnTabWrong).setOnClickListener { showTab(2) }
        // Reopens the last chosen tab each time the view is rebuilt.
        showTab(tab)
    }

    override fun onResume() {
        super.onResume()
        (activity as BaseActivity).setViewTop(levelName)
        // Reloaded on every resume, so scores that a quiz changed in the database show on return.
        onLoadData()
    }

    private fun showTab(tab: Int) {
        this.tab = tab
        // The open tab's button is disabled
        requireView().findViewById<TextView>(R.id.btnTabTopics).isEnabled = tab != 0
        requireView().findViewById<TextView>(R.id.btnTabBookmarks).isEnabled = tab != 1
        requireView().findViewById<TextView>(R.id.btnTabWrong).isEnabled = tab != 2
        requireView().findViewById<RecyclerView>(R.id.rvTopic).visibility = if (tab == 0) View.VISIBLE else View.GONE
        requireView().findViewById<FrameLayout>(R.id.frameTopicChild).visibility = if (tab == 0) View.GONE else View.VISIBLE
        // The Topics tab drops the child fragment; the other tabs replace it with a new list each
        // time.
        if (tab == 0) {
            childFragmentManager.findFragmentById(R.id.frameTopicChild)?.let {
                childFragmentManager.beginTransaction().remove(it).commit()
            }
        } else {
            val fragment = if (tab == 1) BookMarksFragment(levelID, levelName, viewFragmentListener)
                else WrongFragment(levelID, levelName, viewFragmentListener)
            childFragmentManager.beginTransaction().replace(R.id.frameTopicChild, fragment).commit()
        }
    }

    /**
     * Reloads the topics with their scores; the first row is the level's mixed test (id 0).
     */
    fun onLoadData() {
        // A new list rather than a clear, because AppLayer.itemsLesson may still point at the
        // previous one.
        listTopics = ArrayList()
        listTopics.add(
            Topics(
                0,
                getString(R.string.quiz_mixed_test),
                levelID,
                DatabaseAccess.getInstance().getScoreMixed(levelID),
                DatabaseAccess.getInstance().getCountLevelByLevelId(levelID)
            )
        )
        listTopics.addAll(DatabaseAccess.getInstance().getTopicsByLevel(levelID))
        // false replaces the adapter's rows instead of appending to them.
        topickAdapter?.loadData(listTopics, false)
    }

    /**
     * The lists the result screen's Previous/Next move through.
     */
    private fun setItemsExercise() {
        AppLayer.getInstance().itemsLesson = listTopics
        // Levels with no questions are left out, so every mixed test in this list has questions.
        AppLayer.getInstance().itemsMixed = ArrayList(DatabaseAccess.getInstance().level.filter {
            DatabaseAccess.getInstance().getCountLevelByLevelId(it.levelID) != 0
        })
    }

    override fun onClickTopic(item: Topics, position: Int) {
        setItemsExercise()
        // Type 1 with resume allowed. The position equals the listTopics index, e.g. the second
        // topic is position 2 because row 0 is the mixed test.
        ExerciseModel.initializeInstance(requireContext(), item.topicID, 1, false, position)
    }

    override fun onClickMixed() {
        setItemsExercise()
        // This level's index in the filtered list, which resetAnswer uses to step to another
        // level's id.
        val position = AppLayer.getInstance().itemsMixed!!.indexOfFirst { it.levelID == levelID }
        ExerciseModel.initializeInstance(requireContext(), levelID, 0, false, position)
    }
}
