/*
 * Binds level entries to item_levels rows. The constructor may append a "Grammar Lessons" entry
 * with id 0 to the caller's list, depending on the package name cached in AppLayer. Binding picks
 * the row type by levelName: the grammar row is blue and its title tap calls the listener. Any
 * other row is green, and a tap on the whole row opens ListTopicFragment with that level's id and
 * name. Rows are recycled, so each branch clears the click handlers that the other branch sets.
 */
package com.renvevan.uiapp.ui.home.adapter

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.model.english.Levels
import com.renvevan.uiapp.ui.base.AppLayer
import com.renvevan.uiapp.ui.topic.ListTopicFragment
import com.renvevan.uiapp.utils.ext.switchFragment

/**
 * The items list is the caller's own list, so the grammar entry added in init also shows up in it.
 */
class LevelsAdapter(
    var context: Context,
    var items: ArrayList<Levels>,
    listener: LevelsAdapterListener
) : RecyclerView.Adapter<LevelsAdapter.LevelViewholer>() {
    lateinit var listener: LevelsAdapterListener

    init {
        this.listener = listener
        // The package name is read and cached only when it is still empty, and that first read
        // needs context to be an Activity.
        if (TextUtils.isEmpty(AppLayer.getInstance().PACKET_NAME)) {
            AppLayer.getInstance().PACKET_NAME = (context as Activity).packageName
        }
        // The entry is added after the database levels, so it is always the last row.
        if (AppLayer.getInstance().PACKET_NAME == "com.obnelor.learnenglish" ||
            AppLayer.getInstance().PACKET_NAME == "com.obnelor.deutschgrammatika1a2b1b2"
        ) {
            // Add Topic Grammar here
            this.items.add(
                Levels(
                    0,
                    "Grammar Lessons",
                    0
                )
            )
        }
    }

    class LevelViewholer(_view: View) : RecyclerView.ViewHolder(_view) {
        val tvTitleLevel: TextView

        init {
            tvTitleLevel = _view.findViewById(R.id.tvTitleLevel)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LevelViewholer {
        return LevelViewholer(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_levels,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: LevelViewholer, position: Int) {
        val item = items[position]
        holder.tvTitleLevel.text = item.levelName
        // Extra padding for apps other than the English one
        if (AppLayer.getInstance().PACKET_NAME != "com.obnelor.learnenglish") {
            holder.tvTitleLevel.setPadding(0, 48, 0, 40)
        }
        // The row is matched by name, so a database level named exactly "Grammar Lessons" would
        // also open the grammar list.
        if (item.levelName == "Grammar Lessons") {
            // Change drawable
            holder.tvTitleLevel.background = ContextCompat.getDrawable(
                context,
                R.drawable.selector_blue_rd20
            )
            // In this branch the click is on the text view; the row's listener from an earlier bind is cleared.
            holder.tvTitleLevel.setOnClickListener { listener.onListLessonsGrammarFragment() }
            holder.itemView.setOnClickListener(null)

            // Change drawable layout
            holder.itemView.background = ContextCompat.getDrawable(context, R.drawable.shape_bule_rd20)
        } else {
            // Change drawable layout
            holder.itemView.background = ContextCompat.getDrawable(context, R.drawable.shape_green_rd20)
            // Change drawable textView
            holder.tvTitleLevel.background = ContextCompat.getDrawable(
                context,
                R.drawable.selector_green_rd20
            )

            // The title's listener from a grammar-row bind is cleared, so a tap on the text reaches the row.
            holder.tvTitleLevel.setOnClickListener(null)
            // Keeps the title from taking taps, so they reach the row.
            holder.tvTitleLevel.isClickable = false
            holder.itemView.setOnClickListener {
                // context must be an AppCompatActivity here, or the cast throws when the row is
                // tapped.
                switchFragment(
                    context as AppCompatActivity,
                    ListTopicFragment.switch_(item.levelID, item.levelName),
                    "TopicActivity",
                    true
                )
            }
        }
    }

    /**
     * HomeFragment implements this and passes the call on to its host.
     */
    interface LevelsAdapterListener {
        fun onListLessonsGrammarFragment()
    }
}
