package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Posted on the episode grid after it shows another page: brings the playing episode's cell (or
 * the first cell) into view, without taking focus.
 */
public final class EpisodeFocusRunnable implements Runnable {
    public final EpisodeListAdapter adapter;
    // Absolute index of the playing episode, -1 for none.
    public final int initPosition;

    public EpisodeFocusRunnable(EpisodeListAdapter adapter, int initPosition) {
        this.adapter = adapter;
        this.initPosition = initPosition;
    }

    @Override
    public final void run() {
        RecyclerView recyclerView = adapter.recyclerView;
        int position = initPosition < 0 ? 0 : initPosition - adapter.rangeStart;
        if (recyclerView != null && position >= 0 && position < adapter.count)
            recyclerView.scrollToPosition(position);
    }
}
