package adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.hellotv.mobile.R;
import com.models.vod.datas.VODKind;

import java.util.List;

import listener.ItemEventListener;

/**
 * The right kind column of the VOD screen: the children of the chosen left kind. The selected
 * kind is drawn in the highlight colour while focus is elsewhere.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {
    public RecyclerView recycler;
    public List<VODKind> items;
    public int count;
    public int selected;
    private int highlightColor;
    public ItemEventListener listener;

    public CategoryAdapter(RecyclerView recycler) {
        this.recycler = recycler;
        highlightColor = recycler.getResources().getColor(R.color.vod_kind_selected_text);
    }

    public void addRvItemListener(ItemEventListener listener) {
        this.listener = listener;
    }

    public VODKind getKind(int position) {
        return (items == null || position < 0 || position >= items.size()) ? null : items.get(position);
    }

    /** Selects the row and gives it focus. */
    public void setSelection(int position) {
        if (recycler == null || position < 0 || position >= count) return;
        selected = position;
        recycler.scrollToPosition(position);
        highlightSelection();
    }

    /** Focus goes to the selected row, when the column can take it. */
    public void highlightSelection() {
        RecyclerView.ViewHolder holder = recycler == null ? null : recycler.findViewHolderForAdapterPosition(selected);
        if (holder != null) holder.itemView.requestFocus();
    }

    /** Redraws the column so the current selection is marked, and scrolls to it. */
    public void show() {
        notifyDataSetChanged();
        if (recycler != null) recycler.scrollToPosition(selected);
    }

    /** Paints the row at position: the highlight colour for the selected kind while it lacks focus, else white. */
    public void paint(int position) {
        RecyclerView.ViewHolder holder = recycler == null ? null : recycler.findViewHolderForAdapterPosition(position);
        if (holder != null)
            ((CategoryHolder) holder).label.setTextColor(position == selected && !holder.itemView.hasFocus() ? highlightColor : Color.WHITE);
    }

    public void release() {
        items = null;
        count = 0;
        listener = null;
        recycler = null;
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vod_kind_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder, int position) {
        VODKind kind = getKind(position);
        holder.label.setText(kind == null ? "" : kind.getName());
        holder.label.setTextColor(position == selected && !holder.itemView.hasFocus() ? highlightColor : Color.WHITE);
    }

    public class CategoryHolder extends ItemEventHolder {
        public TextView label;

        public CategoryHolder(View view) {
            super(view);
            label = view.findViewById(R.id.vod_kind_item_label);
        }

        @Override
        public List<ItemEventListener> itemListeners() {
            return listOf(listener);
        }

        // The listener may move selected: the row selected before and this row are repainted.
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int old = selected;
            super.onFocusChange(v, hasFocus);
            paint(old);
            paint(getAdapterPosition());
        }

        @Override
        public void onClick(View v) {
            int old = selected;
            super.onClick(v);
            paint(old);
            paint(selected);
        }
    }
}
