package adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Posted after a new page is put in a MovieAdapter: shows the page from its first item, and
 * moves focus there when the grid or its root frame holds focus.
 */
public class MovieScrollTask implements Runnable {
    public MovieAdapter adapter;

    public MovieScrollTask(MovieAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        RecyclerView recyclerView = adapter.recyclerView;
        if (recyclerView == null) return;
        adapter.selectedPosition = 0;
        recyclerView.scrollToPosition(0);
        // The grid's root frame holds focus itself when the focused item was removed under it.
        if (recyclerView.hasFocus() || ((View) recyclerView.getParent()).isFocused()) {
            adapter.setSelection(0);
        }
    }
}
