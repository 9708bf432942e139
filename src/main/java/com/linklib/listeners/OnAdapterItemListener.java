package com.linklib.listeners;

import android.view.KeyEvent;
import android.view.View;

/**
 * Item events of a grid adapter, with the adapter position of the item view.
 */
public interface OnAdapterItemListener {
    void onItemLongClick(View view, int position);

    void onItemClick(View view, int position);

    void onItemSelected(View view, int position);

    void onItemKeyCode(View view, int keyCode, KeyEvent event, int position);
}
