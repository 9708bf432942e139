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
        // Requests focus on the empty item first, then reopens the right pane. This is the reverse
        // of MovieFocusRunnable's order.
        this.listener.fragment.emptyAdapter.requestItemFocus();
        this.listener.fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }
}
