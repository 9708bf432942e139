package adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Posted after new kinds are put in a CategoryAdapter: the first kind becomes the selected one (the
 * one the screen loads), the list shows from the top, and it takes focus when the column holds
 * focus.
 */
public class CategoryScrollTask implements Runnable {
    public CategoryAdapter adapter;

    public CategoryScrollTask(CategoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        RecyclerView recycler = adapter.recycler;
        if (recycler == null) return;
        adapter.selected = 0;
        adapter.show();
        if (recycler.hasFocus()) {
            adapter.highlightSelection();
        }
    }
}
