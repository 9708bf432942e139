package app.search;

import android.view.ViewGroup;

/**
 * Posted after the action pane is blocked: reopens the movie grid and selects its first movie.
 */
public final class ContentListFocusRunnable implements Runnable {
    public final FavHistoryFragment.EmptyMovieListener listener;

    public ContentListFocusRunnable(FavHistoryFragment.EmptyMovieListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        listener.fragment.movieAdapter.setSelection(0);
    }
}
