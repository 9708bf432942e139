/*
 * Lists action labels and remembers the last focused action in selected, which the holder's
 * onFocusChange updates before passing the event to the single itemListener. update replaces the
 * labels and posts KindRightRefreshTask, which scrolls to the top after layout. requestSelFocus
 * and clearSelFocus let the screen move focus into and out of the column at that remembered row.
 */
package app.vod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.hellotv.mobile.R;

import java.util.List;

import adapter.ItemEventHolder;
import listener.ItemEventListener;

/**
 * The action column of the favourites/history screens: a list of action labels.
 */
public class KindRightAdapter extends RecyclerView.Adapter<KindRightAdapter.ActionHolder> {
    public Context context;
    public RecyclerView recyclerView;
    public List<String> datas;
    /**
     * The item count; 0 for a null list.
     */
    public int count;
    public ItemEventListener itemListener;
    /**
     * Starts at 0 and changes only on a focus gain, so after the column loses focus
     * requestSelFocus returns to the same row.
     */
    private int selected;

    public KindRightAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        context = recyclerView.getContext();
    }

    public void addRvItemListener(ItemEventListener listener) {
        // Only one listener; a new one replaces the old.
        itemListener = listener;
    }

    public void update(List<String> list) {
        datas = list;
        count = list == null ? 0 : list.size();
        notifyDataSetChanged();
        recyclerView.post(new KindRightRefreshTask(this));
    }

    /** Gives focus to the selected action. */
    public void requestSelFocus() {
        RecyclerView.ViewHolder holder = recyclerView == null ? null : recyclerView.findViewHolderForAdapterPosition(selected);
        if (holder != null) holder.itemView.requestFocus();
    }

    /** Takes focus off the selected action when focus leaves the column. */
    public void clearSelFocus() {
        RecyclerView.ViewHolder holder = recyclerView == null ? null : recyclerView.findViewHolderForAdapterPosition(selected);
        // Does nothing when the remembered row has no holder.
        if (holder != null) holder.itemView.clearFocus();
    }

    public void release() {
        // After this the focus methods find no holder and do nothing.
        itemListener = null;
        recyclerView = null;
        context = null;
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @NonNull
    @Override
    public ActionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ActionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fav_history_action_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ActionHolder holder, int position) {
        holder.label.setText(datas.get(position));
    }

    public class ActionHolder extends ItemEventHolder {
        public TextView label;

        public ActionHolder(View view) {
            super(view);
            label = (TextView) view;
        }

        @Override
        public List<ItemEventListener> itemListeners() {
            return listOf(itemListener);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Recorded before super, so the listener already sees the new index.
            if (hasFocus) selected = getAdapterPosition();
            super.onFocusChange(v, hasFocus);
        }
    }
}
