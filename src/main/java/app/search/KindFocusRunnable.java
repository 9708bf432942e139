package app.search;

import android.view.ViewGroup;

/**
 * KindListener关联的KindFocusRunnable
 */
public final class KindFocusRunnable
        implements Runnable {
    public final FavHistoryFragment.KindListener listener;

    public KindFocusRunnable(FavHistoryFragment.KindListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Reopens the right pane before requesting focus on its empty item (a blocking root
        // refuses it), as MovieFocusRunnable does.
        this.listener.fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        this.listener.fragment.emptyAdapter.requestSelFocus();
    }
}
