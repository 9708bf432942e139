package app.vod.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Posted after new actions are put in a KindRightAdapter: shows the list from the top, and gives
 * the selected action focus again when the column holds focus.
 */
public class KindRightRefreshTask implements Runnable {
    public KindRightAdapter adapter;

    public KindRightRefreshTask(KindRightAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        RecyclerView recyclerView = adapter.recyclerView;
        if (recyclerView == null) return;
        recyclerView.scrollToPosition(0);
        if (recyclerView.hasFocus()) {
            adapter.requestSelFocus();
        }
    }
}
