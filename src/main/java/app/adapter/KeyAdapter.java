package app.adapter;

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
        ItemEventHolder.requestFocusAt(recyclerView, position);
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

    public class KeyHolder extends ItemEventHolder {
        public TextView label;

        public KeyHolder(View view) {
            super(view);
            label = (TextView) view;
        }

        @Override
        public List<ItemEventListener> itemListeners() {
            return listOf(itemListener);
        }
    }
}
