package app.adapter;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.hellotv.mobile.R;

import listener.ItemEventListener;

/**
 * The search key grid. keys holds the labels: "del" and "empty" are the two command keys, a
 * single character is typed, and a longer label is a T9 group ("\n" breaks its line).
 */
public class KeyAdapter extends RecyclerView.Adapter<KeyAdapter.KeyHolder> {
    public RecyclerView recyclerView;
    public String[] keys;
    public boolean fullKey;
    public int itemCount;
    public int selectedPosition;
    public ItemEventListener itemListener;

    public KeyAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void addRvItemListener(ItemEventListener listener) {
        itemListener = listener;
    }

    /**
     * Selects the key and gives it focus, after the next layout pass when it is not laid out yet.
     */
    public void setSelection(final int position) {
        if (position < 0 || position >= itemCount) return;
        selectedPosition = position;
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.itemView.requestFocus();
            return;
        }
        recyclerView.scrollToPosition(position);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder h = recyclerView.findViewHolderForAdapterPosition(position);
                if (h != null) h.itemView.requestFocus();
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @NonNull
    @Override
    public KeyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new KeyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_key_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull KeyHolder holder, int position) {
        String key = keys[position];
        TextView label = holder.label;
        if (key.equals("del")) {
            label.setText(R.string.search_key_del);
        } else if (key.equals("empty")) {
            label.setText(R.string.search_key_empty);
        } else {
            label.setText(key);
        }
        ViewGroup.LayoutParams params = label.getLayoutParams();
        params.height = label.getResources().getDimensionPixelSize(fullKey ? R.dimen.search_key_full_size : R.dimen.search_key_t9_size);
        label.setLayoutParams(params);
    }

    public class KeyHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {
        public TextView label;

        public KeyHolder(View view) {
            super(view);
            label = (TextView) view;
            view.setOnClickListener(this);
            view.setOnFocusChangeListener(this);
            view.setOnKeyListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemListener != null) itemListener.onItemClick(v, getAdapterPosition());
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && itemListener != null) itemListener.onItemSelected(getAdapterPosition());
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && itemListener != null) {
                itemListener.onItemKey(getAdapterPosition(), keyCode);
            }
            return false;
        }
    }
}
