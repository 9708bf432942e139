package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.hellotv.mobile.R;
import com.linklib.utils.MLog;

import java.util.ArrayList;
import java.util.List;

import adapter.ItemEventHolder;
import listener.ItemEventListener;

/**
 * Episode grid of a detail page: the episodes rangeStart to rangeEnd (exclusive) of the page shown,
 * labelled from 1. playIndex is the absolute index of the playing episode, whose cell is selected.
 * A focused cell reports onItemSelected, a key on it onItemKey (not consumed, so focus search goes
 * on) and a click onItemClick, all with the position inside the page.
 */
public class EpisodeListAdapter extends RecyclerView.Adapter<EpisodeListAdapter.EpisodeHolder> {
    public static final String TAG = EpisodeListAdapter.class.getSimpleName();

    public Context context;
    public RecyclerView recyclerView;
    public ArrayList<ItemEventListener> listeners = new ArrayList<>();
    public int rangeStart;
    public int rangeEnd;
    public int count;
    // Focused cell, inside the page.
    public int selectedPos;
    public int playIndex = -1;
    // The cell showing the playing marker.
    public View selectedView;
    public EpisodeHolder selectedHolder;

    public EpisodeListAdapter(Context context) {
        this.context = context;
        // A cell keeps its id, the episode's index, so a focused cell keeps focus through a
        // notifyDataSetChanged.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return rangeStart + position;
    }

    public void addRvItemListener(ItemEventListener listener) {
        if (listeners != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public void delVodKindListener(ItemEventListener listener) {
        if (listeners != null)
            listeners.remove(listener);
    }

    /**
     * Shows episodes start to end (exclusive). playPos is the playing episode when it lies in this
     * range, else -1; the grid then starts on its cell, or on the first one. With reqFocus the
     * cell also takes focus.
     */
    public void setRange(int start, int end, int playPos, boolean reqFocus) {
        MLog.d(TAG, String.format("loadDatas start=%d end=%d initPos=%d reqFocus=%b", start, end, playPos, reqFocus));
        selectedView = null;
        selectedHolder = null;
        rangeStart = start;
        rangeEnd = end;
        count = end - start;
        selectedPos = playPos != -1 ? playPos - start : 0;
        playIndex = playPos;
        notifyDataSetChanged();
        if (reqFocus)
            setSelection(selectedPos);
        else if (recyclerView != null)
            recyclerView.post(new EpisodeFocusRunnable(this, playPos));
    }

    public void clearPlaying() {
        if (selectedView != null)
            selectedView.setSelected(false);
        selectedView = null;
        selectedHolder = null;
        playIndex = -1;
    }

    public void setPlaying(int index) {
        playIndex = index;
        EpisodeHolder holder = holderAt(index - rangeStart);
        if (holder != null)
            markPlaying(holder);
    }

    public void markPlaying(EpisodeHolder holder) {
        holder.itemView.setSelected(true);
        selectedHolder = holder;
        selectedView = holder.itemView;
    }

    // Gives the cell focus, once it is laid out.
    public void setSelection(int position) {
        if (recyclerView == null || position < 0 || position >= count)
            return;
        ItemEventHolder.requestFocusAt(recyclerView, position);
    }

    public EpisodeHolder holderAt(int position) {
        if (recyclerView == null || position < 0)
            return null;
        return (EpisodeHolder) recyclerView.findViewHolderForAdapterPosition(position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @NonNull
    @Override
    public EpisodeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EpisodeHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_detail_episode, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EpisodeHolder holder, int position) {
        holder.label.setText(String.valueOf(rangeStart + position + 1));
        if (rangeStart + position == playIndex)
            markPlaying(holder);
        else {
            holder.itemView.setSelected(false);
            if (selectedHolder == holder) {
                selectedHolder = null;
                selectedView = null;
            }
        }
    }

    public class EpisodeHolder extends ItemEventHolder {
        public final TextView label;

        public EpisodeHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView;
        }

        @Override
        public List<ItemEventListener> itemListeners() {
            return listeners;
        }
    }
}
