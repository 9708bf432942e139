package app.vod.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Posted after new kinds are put in a KindLeftAdapter: the first kind becomes the selected one,
 * the list shows from the top, and it takes focus when the column holds focus.
 */
public class KindLeftRefreshTask implements Runnable {
    public KindLeftAdapter adapter;

    public KindLeftRefreshTask(KindLeftAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        RecyclerView recyclerView = adapter.recyclerView;
        if (recyclerView == null) return;
        adapter.selected = 0;
        recyclerView.scrollToPosition(0);
        adapter.notifyDataSetChanged();
        if (recyclerView.hasFocus()) {
            adapter.requestSelFocus();
        }
    }
}
