/*
 * Holds one page of TitleData: loadDatas swaps the page, scrolls to selIndex and posts a FocusTask
 * to focus that cell once laid out. Each ItemHolder registers itself for click, long click, focus
 * and key events on its cell and forwards each with its binding position to the one
 * OnAdapterItemListener. Posters load through Glide from the current data host joined with the
 * item's image path. After release, holders find no listener and events stop reaching the host.
 */
package com.datas;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.hellotv.mobile.R;
import com.bumptech.glide.Glide;
import com.linklib.listeners.OnAdapterItemListener;
import com.linklib.utils.HostUtil;
import com.voiceprj.db.datas.TitleData;

import java.util.ArrayList;

/**
 * One page of voice results: poster and title per cell. Focus, click, long click and key events
 * of a cell go to the item listener with its position.
 */
public class RecomImgAdapter extends RecyclerView.Adapter<RecomImgAdapter.ItemHolder> {

    public LayoutInflater inflater;
    public RecyclerView recyclerView;
    /**
     * Never null, since loadDatas swaps a null page for an empty list.
     */
    public ArrayList<TitleData> items = new ArrayList<>();
    public OnAdapterItemListener listener;
    /**
     * The cell loadDatas focuses; focus changes don't update it, so callers keep it current with
     * setSelIndex.
     */
    public int selIndex;

    public RecomImgAdapter(Context context, RecyclerView recyclerView) {
        inflater = LayoutInflater.from(context);
        this.recyclerView = recyclerView;
    }

    public void addAdapterItemListener(OnAdapterItemListener listener) {
        this.listener = listener;
    }

    public int getSelIndex() {
        return selIndex;
    }

    public void setSelIndex(int selIndex) {
        this.selIndex = selIndex;
    }

    // Shows a new page and focuses the cell at selIndex once it is laid out.
    public void loadDatas(ArrayList<TitleData> datas, int selIndex) {
        items = datas == null ? new ArrayList<TitleData>() : datas;
        this.selIndex = selIndex;
        notifyDataSetChanged();
        // Example: selIndex 5 on a page of 3 items skips the scroll and focus, and the page shows
        // with no cell focused.
        if (recyclerView != null && selIndex < items.size()) {
            recyclerView.scrollToPosition(selIndex);
            // Posted because the cell's holder only exists after the layout that
            // notifyDataSetChanged starts.
            recyclerView.post(new FocusTask(recyclerView, selIndex));
        }
    }

    // null for a position outside the page.
    public Object getItemObject(int position) {
        // Example: position 3 on a page of 3 items gives null.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void release() {
        listener = null;
        recyclerView = null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recom_img_item, parent, false);
        return new ItemHolder(this, view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        TitleData data = items.get(position);
        holder.titleView.setText(data.getSrcText());
        Glide.with(holder.itemView.getContext())
                .load(String.format("%s%s", HostUtil.Ins().getCurDataHost(), data.getImg())).into(holder.imgView);
    }

    public static final class ItemHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener, View.OnFocusChangeListener, View.OnKeyListener {
        public RecomImgAdapter adapter;
        public ImageView imgView;
        public TextView titleView;

        public ItemHolder(RecomImgAdapter adapter, View itemView) {
            super(itemView);
            // The holder keeps the adapter, not the listener, so addAdapterItemListener and
            // release also reach cells already created.
            this.adapter = adapter;
            imgView = itemView.findViewById(R.id.recom_item_img);
            titleView = itemView.findViewById(R.id.recom_item_title);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            itemView.setOnFocusChangeListener(this);
            itemView.setOnKeyListener(this);
        }

        @Override
        public void onClick(View v) {
            // During data changes the position can be RecyclerView.NO_POSITION (-1); it is passed
            // on unchanged.
            if (adapter.listener != null) adapter.listener.onItemClick(v, getBindingAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            if (adapter.listener != null) adapter.listener.onItemLongClick(v, getBindingAdapterPosition());
            // Returning true consumes the long press, so no click follows it.
            return true;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only gaining focus is reported; losing it is not.
            if (hasFocus && adapter.listener != null) adapter.listener.onItemSelected(v, getBindingAdapterPosition());
        }

        // Keys still reach the grid, which moves the focus. SEARCH stops here: the result screen
        // starts listening itself, and the screen's own SEARCH would start a second recognizer.
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && adapter.listener != null) {
                // Only key downs reach the listener; key ups are dropped.
                adapter.listener.onItemKeyCode(v, keyCode, event, getBindingAdapterPosition());
            }
            return keyCode == KeyEvent.KEYCODE_SEARCH;
        }
    }

    public static final class FocusTask implements Runnable {
        public RecyclerView recyclerView;
        public int position;

        public FocusTask(RecyclerView recyclerView, int position) {
            this.recyclerView = recyclerView;
            this.position = position;
        }

        @Override
        public void run() {
            // Uses the RecyclerView captured when posted, so release does not stop it; a cell that
            // is not yet laid out leaves focus where it was.
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null) holder.itemView.requestFocus();
        }
    }
}
