// Stand-in for ChatKit (MessagesListAdapter), written for this project; not the library's code.
package com.stfalcon.chatkit.messages;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the messages newest first (index 0 is the newest) and shows each one's text in a row.
 */
public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MessagesListAdapter.TextHolder> {
    private final String senderId;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> items = new ArrayList<>();
    private OnLoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    private int pagesLoaded;

    public MessagesListAdapter(String senderId, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.imageLoader = imageLoader;
    }

    /**
     * Adds a new message as the newest one.
     */
    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && recyclerView != null)
            recyclerView.scrollToPosition(0);
    }

    /**
     * Adds older messages after those shown. reverse: the list is newest first already;
     * otherwise it is oldest first and is turned round.
     */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        List<MESSAGE> page = new ArrayList<>(messages);
        if (!reverse)
            Collections.reverse(page);
        int start = items.size();
        items.addAll(page);
        pagesLoaded++;
        notifyItemRangeInserted(start, page.size());
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public TextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new TextHolder(text);
    }

    @Override
    public void onBindViewHolder(TextHolder holder, int position) {
        holder.text.setText(items.get(position).getText());
        // The oldest row coming into view asks for more.
        if (position == items.size() - 1 && loadMoreListener != null)
            loadMoreListener.onLoadMore(pagesLoaded, items.size());
    }

    public static class TextHolder extends RecyclerView.ViewHolder {
        final TextView text;

        TextHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }
}
