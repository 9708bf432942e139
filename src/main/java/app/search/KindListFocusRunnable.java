package app.search;

import android.view.ViewGroup;

/**
 * Posted after the action pane is blocked: reopens the kind list and focuses the selected kind.
 */
public final class KindListFocusRunnable implements Runnable {
    public final FavHistoryFragment.EmptyMovieListener listener;

    public KindListFocusRunnable(FavHistoryFragment.EmptyMovieListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.fragment.kindLeftRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        listener.fragment.kindAdapter.requestSelFocus();
    }
}
