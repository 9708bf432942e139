/*
 * Posted after the key grid's right edge hands focus to the results, it unblocks descendant focus
 * in the results container and selects the first result.
 */
package app.vod.favhistory;

import android.view.ViewGroup;

public final class MovieRootFocusTask implements Runnable {
    public final SearchFragment.KeyItemListener listener;

    public MovieRootFocusTask(SearchFragment.KeyItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.movieRootContainer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        listener.fragment.movieGrid.setSelection(0);
    }
}
