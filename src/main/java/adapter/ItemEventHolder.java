package adapter;

import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import listener.ItemEventListener;

/**
 * A list item that reports its click, its focus and its keys (ACTION_DOWN, not consumed, so focus
 * search goes on) to its adapter's item listeners, with its position.
 */
public abstract class ItemEventHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {

    public ItemEventHolder(@NonNull View view) {
        super(view);
        view.setOnClickListener(this);
        view.setOnFocusChangeListener(this);
        view.setOnKeyListener(this);
    }

    /** The adapter's listeners; null when there are none. */
    public abstract List<ItemEventListener> itemListeners();

    /** An adapter's single listener as a list. */
    public static List<ItemEventListener> listOf(ItemEventListener listener) {
        return listener == null ? null : Collections.singletonList(listener);
    }

    /**
     * Gives focus to the item at position; when it is not laid out yet, it is scrolled to and
     * focused after the next layout pass.
     */
    public static void requestFocusAt(RecyclerView recyclerView, int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.itemView.requestFocus();
            return;
        }
        recyclerView.scrollToPosition(position);
        recyclerView.post(() -> {
            RecyclerView.ViewHolder h = recyclerView.findViewHolderForAdapterPosition(position);
            if (h != null) h.itemView.requestFocus();
        });
    }

    @Override
    public void onClick(View v) {
        int position = getBindingAdapterPosition();
        List<ItemEventListener> listeners = itemListeners();
        if (listeners != null && position != RecyclerView.NO_POSITION)
            for (ItemEventListener l : listeners)
                l.onItemClick(v, position);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int position = getBindingAdapterPosition();
        List<ItemEventListener> listeners = itemListeners();
        if (hasFocus && listeners != null && position != RecyclerView.NO_POSITION)
            for (ItemEventListener l : listeners)
                l.onItemSelected(position);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        int position = getBindingAdapterPosition();
        List<ItemEventListener> listeners = itemListeners();
        if (event.getAction() == KeyEvent.ACTION_DOWN && listeners != null
                && position != RecyclerView.NO_POSITION)
            for (ItemEventListener l : listeners)
                l.onItemKey(position, keyCode);
        return false;
    }
}
