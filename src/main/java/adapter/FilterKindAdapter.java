/*
 * Lists the category rows of the filter popup and tracks which one is picked. The caller fills
 * items and count, and count alone sets the row number, so rows past the end of items show an
 * empty label. A click on a row makes it the selected one and redraws the whole column, which puts
 * the new row in textColor and turns the old one back to white.
 */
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

import java.util.ArrayList;

/**
 * The category column of the filter popup. The selected category is drawn in textColor.
 */
public class FilterKindAdapter extends RecyclerView.Adapter<FilterKindAdapter.FilterHolder> {
    public ArrayList<VODKind> items;
    /**
     * Row count given to the RecyclerView; it is kept apart from items, so the two must be updated
     * together.
     */
    public int count;
    public int selected;
    public int textColor;

    public FilterKindAdapter(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Returns null when items is null or the position is out of range, and onBindViewHolder then
     * shows an empty label.
     */
    public VODKind getKind(int position) {
        return (items == null || position < 0 || position >= items.size()) ? null : items.get(position);
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @NonNull
    @Override
    public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FilterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vod_kind_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FilterHolder holder, int position) {
        VODKind kind = getKind(position);
        holder.label.setText(kind == null ? "" : kind.getName());
        holder.label.setTextColor(position == selected ? textColor : Color.WHITE);
    }

    public class FilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView label;

        public FilterHolder(View view) {
            super(view);
            label = view.findViewById(R.id.vod_kind_item_label);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives NO_POSITION (-1) for a row that is no longer bound, and
            // then no row matches, so every row draws white.
            selected = getAdapterPosition();
            notifyDataSetChanged();
        }
    }
}
