/*
 * Builds the year column from two numbers the caller sets, currentYear and count, without storing
 * any list. Row i shows currentYear - i, so with count 3 the rows run from currentYear down to
 * currentYear - 2. A click makes that row the selected one and redraws the column so only it is in
 * textColor.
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

/**
 * The year column of the filter popup: entry i is currentYear - i. The selected year is drawn in
 * textColor.
 */
public class YearAdapter extends RecyclerView.Adapter<YearAdapter.YearHolder> {
    public int currentYear;
    public int count;
    public int selected;
    public int textColor;

    public YearAdapter(int textColor) {
        this.textColor = textColor;
    }

    /**
     * There is no bounds check, so any position maps to a year; only count limits the rows shown.
     */
    public int getYear(int position) {
        return currentYear - position;
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @NonNull
    @Override
    public YearHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new YearHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vod_kind_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull YearHolder holder, int position) {
        holder.label.setText(String.valueOf(getYear(position)));
        holder.label.setTextColor(position == selected ? textColor : Color.WHITE);
    }

    public class YearHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView label;

        public YearHolder(View view) {
            super(view);
            label = view.findViewById(R.id.vod_kind_item_label);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A row that is no longer bound gives NO_POSITION (-1), which leaves no row selected.
            selected = getAdapterPosition();
            // Every row is redrawn, so the row selected before also loses its colour.
            notifyDataSetChanged();
        }
    }
}
