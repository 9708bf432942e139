package listener;

import android.view.View;

/**
 * Callbacks of the list adapters. Every method has an empty default, so a listener overrides only
 * what it needs.
 */
public interface ItemEventListener {
    default void onItemClick(View v, int position) {
    }

    default void onItemSelected(int position) {
    }

    default void onItemKey(int position, int keyCode) {
    }

    default void onItemRangeChanged(int positionStart, int itemCount) {
    }
}
