/*
 * After MovieListener's left key, reopens the right pane's descendants and then asks the
 * empty-data list to focus its selected item, since a blocking root would refuse focus.
 */
package app.search;

import android.view.ViewGroup;

/**
 * MovieListener关联的MovieFocusRunnable
 */
public final class MovieFocusRunnable
        implements Runnable {
    public final FavHistoryFragment.MovieListener listener;

    public MovieFocusRunnable(FavHistoryFragment.MovieListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        this.listener.fragment.emptyAdapter.requestSelFocus();
    }
}
