/*
 * Binds a list of Topics into rows and forwards taps to the listener given at construction. The
 * owning screen pushes rows in through loadData, and every change redraws all rows.
 */
package com.renvevan.uiapp.ui.topic.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renvevan.uiapp.R
import com.renvevan.uiapp.data.model.english.Topics

/**
 * Topic rows. Type 0 is the level's topic list (the mixed test row has topicID 0) and shows each
 * score; types 1 and 2 are the Bookmarks and Wrong lists.
 */
class TopickAdapter(
    var context: Context,
    var type: Int,
    var listener: TopickPakageAdapterListioner
) : RecyclerView.Adapter<TopickAdapter.TopicViewHolder>() {
    var items = ArrayList<Topics>()

    /**
     * isMore true appends, e.g. 20 rows plus 10 gives 30; false replaces them.
     */
    fun loadData(list: ArrayList<Topics>, isMore: Boolean) {
        if (!isMore) items.clear()
        items.addAll(list)
        // Redraws every row, since no finer change is tracked.
        notifyDataSetChanged()
    }

    /**
     * The rows hold no native-ad views, so there is nothing to detach.
     */
    fun removerListNativeAds() {
    }

    class TopicViewHolder(_view: View) : RecyclerView.ViewHolder(_view) {
        val tvNameTopic: TextView = _view.findViewById(R.id.tvNameTopic)
        val tvScore: TextView = _view.findViewById(R.id.tvScore)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicViewHolder {
        return TopicViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_topic, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: TopicViewHolder, position: Int) {
        val item = items[position]
        holder.tvNameTopic.text = item.topicName
        if (type == 0) {
            holder.tvScore.visibility = View.VISIBLE
            // Shown as score over total, e.g. 7/20.
            holder.tvScore.text = "${item.score}/${item.total}"
        } else {
            holder.tvScore.visibility = View.GONE
        }
        // The listener gets the position from bind time, which matches the index in items.
        holder.itemView.setOnClickListener {
            // The topicID 0 check applies only to type 0, so a 0 id in the Bookmarks or Wrong
            // lists still opens as a topic.
            if (type == 0 && item.topicID == 0) {
                listener.onClickMixed()
            } else {
                listener.onClickTopic(item, position)
            }
        }
    }

    interface TopickPakageAdapterListioner {
        fun onClickTopic(item: Topics, position: Int)
        fun onClickMixed()
    }
}
