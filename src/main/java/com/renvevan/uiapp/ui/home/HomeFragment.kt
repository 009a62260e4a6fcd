/*
 * Shows the home screen: a list of levels read from the database, with buttons to share and rate
 * the app. The host activity becomes the grammar listener in onAttach, and only if it implements
 * LessonGrammarListener; onDestroy clears it. A tap on the grammar row in the adapter goes through
 * that listener with a new ListLessonsGrammarFragment. Each time the view is created, the fragment
 * logs an analytics event and may bump an app-open counter in preferences. Each resume posts
 * "title_home" on the default EventBus.
 */
package com.renvevan.uiapp.ui.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.database.DatabaseAccess
import com.renvevan.uiapp.data.model.english.Levels
import com.renvevan.uiapp.ui.home.adapter.LevelsAdapter
import com.renvevan.uiapp.ui.lessons_html.LessonGrammarListener
import com.renvevan.uiapp.ui.lessons_html.ListLessonsGrammarFragment
import com.renvevan.uiapp.utils.AnalyticsUtils
import com.renvevan.uiapp.utils.SharePreferencesManager
import com.renvevan.uiapp.utils.ext.onRating
import com.renvevan.uiapp.utils.ext.onShareApp
import com.renvevan.uiapp.utils.ext.textColorApp

import org.greenrobot.eventbus.EventBus

class HomeFragment : Fragment() {
    /**
     * Stays null when the host does not implement LessonGrammarListener, so the `!!` at the
     * grammar-row callback needs a host that implements it.
     */
    var listener: LessonGrammarListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LessonGrammarListener) {
            listener = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsUtils.initCrashlytics(context!!)
        requireView().findViewById<TextView>(R.id.tvBtnRate).setTextColor(textColorApp())
        requireView().findViewById<TextView>(R.id.tvBtnShare).setTextColor(textColorApp())
        AnalyticsUtils.initAnalyticsEventNoParam(requireContext(), "trigger_version_1")
        requireView().findViewById<LinearLayout>(R.id.btnShare)
            .setOnClickListener { onShareApp(requireActivity()) }
        requireView().findViewById<LinearLayout>(R.id.btnHelp)
            .setOnClickListener { onRating(requireActivity()) }
        // Runs last because it needs the inflated view through requireView().
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Posted on every resume, not only the first one, so subscribers also get it when the user
        // returns to this screen.
        EventBus.getDefault().post("title_home")
    }

    private fun initView() {
        // Setting RecyclerView
        requireView().findViewById<RecyclerView>(R.id.rvLevels).run {
            layoutManager = LinearLayoutManager(this@HomeFragment.requireContext())
        }
        try {
            // Get levels from the database, keeping only those that have entries
            val lsLevels = DatabaseAccess.getInstance()?.level
            val lsAfterFilter = ArrayList<Levels>()
            // Keeps levels whose entry count is not zero, in database order: ids 1, 2 and 3 with
            // counts 5, 0 and 2 give a list of 1 and 3. A null level list throws here and jumps to
            // the catch, so no adapter is set and the counter is not bumped.
            lsLevels!!.forEach {
                if (DatabaseAccess.getInstance().getCountLevelByLevelId(it.levelID) != 0) {
                    lsAfterFilter.add(it)
                }
            }

            requireView().findViewById<RecyclerView>(R.id.rvLevels).apply {
                // The adapter can append a "Grammar Lessons" entry to lsAfterFilter itself, so the
                // shown list may be one longer than the filtered one.
                adapter = LevelsAdapter(
                    requireContext(),
                    lsAfterFilter,
                    object : LevelsAdapter.LevelsAdapterListener {
                        override fun onListLessonsGrammarFragment() {
                            listener!!.onListLessonsGrammarFragment(ListLessonsGrammarFragment())
                        }
                    }
                )
            }
            // Count app opens while attendance is not shown
            if (!SharePreferencesManager.getInstance().isShowAttendance) {
                // Default is 0
                val valueTemp: Int = SharePreferencesManager.getInstance().getValue("open_app_day", 0)

                // Increments once per view creation, not once per day: starting from the default
                // 0, the first call stores 1.
                SharePreferencesManager.getInstance().setValue(
                    "open_app_day",
                    valueTemp + 1
                )
            }

        } catch (ex: Exception) {
            // Any failure in the lookup, the adapter setup or the preference write is only
            // printed, and the screen stays up.
            ex.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the host reference that was taken in onAttach.
        listener = null
    }
}
