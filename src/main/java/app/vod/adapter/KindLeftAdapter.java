/*
 * Shows the kinds and keeps the selected index, which getCurKind reads. update replaces the list
 * and posts KindLeftRefreshTask, which resets the selection to the first kind after layout.
 * Colours are set on bind, and also in the holder: onFocusChange and onClick repaint the rows of
 * the old and new selected index, and clearSelFocus paints the selected row when focus leaves the
 * column. Focus and click events go on to the single itemListener.
 */
package app.vod.adapter;

import android.content.Context;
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

import adapter.ItemEventHolder;
import listener.ItemEventListener;

/**
 * The left kind column of the VOD and favourites/history screens. The selected kind keeps
 * selectedTextColor while focus is elsewhere; a focused row is white and bold.
 */
public class KindLeftAdapter extends RecyclerView.Adapter<KindLeftAdapter.KindViewHolder> {
    public Context context;
    public RecyclerView recyclerView;
    public List<VODKind> items;
    /**
     * The item count; 0 while items is null.
     */
    public int count;
    /**
     * Starts at 0; set by setSelection and KindLeftRefreshTask, and being public, by other code as
     * well.
     */
    public int selected;
    public int selectedTextColor;
    /**
     * Only one listener; addRvItemListener replaces any previous one.
     */
    public ItemEventListener itemListener;

    public KindLeftAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        context = recyclerView.getContext();
        // Read once here; later colour changes to the resource are not picked up.
        selectedTextColor = context.getResources().getColor(R.color.vod_kind_selected_text);
    }

    public void addRvItemListener(ItemEventListener listener) {
        itemListener = listener;
    }

    public void update(List<VODKind> list) {
        items = list;
        count = list == null ? 0 : list.size();
        notifyDataSetChanged();
        // Posted so the reset runs after the new rows are laid out and their holders can be found.
        if (recyclerView != null) {
            recyclerView.post(new KindLeftRefreshTask(this));
        }
    }

    public VODKind getKind(int position) {
        // null while there is no list or for a position outside it, e.g. getKind(3) on a list of 3
        // kinds.
        return (items == null || position < 0 || position >= items.size()) ? null : items.get(position);
    }

    public VODKind getCurKind() {
        return getKind(selected);
    }

    /** Selects the row and gives it focus. */
    public void setSelection(int position) {
        if (recyclerView == null || position < 0 || position >= count) return;
        selected = position;
        // requestSelFocus only reaches a holder that is already laid out, so a row scrolled to
        // from far off screen may not get focus in this call.
        recyclerView.scrollToPosition(position);
        requestSelFocus();
    }

    /** Gives focus to the selected row. */
    public void requestSelFocus() {
        RecyclerView.ViewHolder holder = recyclerView == null ? null : recyclerView.findViewHolderForAdapterPosition(selected);
        // With no holder for the selected row, focus stays where it is.
        if (holder != null) holder.itemView.requestFocus();
    }

    /** Focus leaves the column: the selected row drops its focus look and keeps its colour. */
    public void clearSelFocus() {
        KindViewHolder holder = recyclerView == null ? null : (KindViewHolder) recyclerView.findViewHolderForAdapterPosition(selected);
        if (holder != null) {
            // Unbolds the row and gives it the same colour paint uses for a selected row without
            // focus.
            holder.handleFocus(false);
            holder.label.setTextColor(selectedTextColor);
        }
    }

    /** Paints the row at position: the selected kind's colour while it lacks focus, else white. */
    public void paint(int position) {
        RecyclerView.ViewHolder holder = recyclerView == null ? null : recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null)
            ((KindViewHolder) holder).label.setTextColor(position == selected && !holder.itemView.hasFocus() ? selectedTextColor : Color.WHITE);
    }

    public void release() {
        // After this, getKind returns null and the focus and paint methods find no holder, so they
        // do nothing.
        items = null;
        count = 0;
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
    public KindViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new KindViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vod_kind_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull KindViewHolder holder, int position) {
        VODKind kind = getKind(position);
        holder.label.setText(kind == null ? "" : kind.getName());
        // A rebound view may already hold focus; the bold look follows its real focus state.
        holder.handleFocus(holder.itemView.hasFocus());
        holder.label.setTextColor(position == selected && !holder.itemView.hasFocus() ? selectedTextColor : Color.WHITE);
    }

    public class KindViewHolder extends ItemEventHolder {
        public TextView label;

        public KindViewHolder(View view) {
            super(view);
            label = view.findViewById(R.id.vod_kind_item_label);
        }

        @Override
        public List<ItemEventListener> itemListeners() {
            // The base holder's event dispatch gets the one itemListener.
            return listOf(itemListener);
        }

        /** The focus look of the row: bold while focused. */
        public void handleFocus(boolean focused) {
            label.getPaint().setFakeBoldText(focused);
            // setFakeBoldText only changes the Paint, so the label is redrawn to show it.
            label.invalidate();
        }

        // The listener may move selected: the row selected before and this row are repainted.
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            handleFocus(hasFocus);
            // Read before the listener runs, since that call may change selected.
            int old = selected;
            super.onFocusChange(v, hasFocus);
            paint(old);
            paint(getAdapterPosition());
        }

        @Override
        public void onClick(View v) {
            // Example: selected is 0 and row 3 is clicked; if the listener sets selected to 3,
            // rows 0 and 3 repaint and row 0 turns white.
            int old = selected;
            super.onClick(v);
            paint(old);
            paint(selected);
        }
    }
}
