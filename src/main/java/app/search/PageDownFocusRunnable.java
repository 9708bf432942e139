package app.search;

import android.view.ViewGroup;

/**
 * PageListener关联的PageDownFocusRunnable: after DOWN from the page strip, reopens the episode grid
 * and focuses its stored cell.
 */
public final class PageDownFocusRunnable
        implements Runnable {
    public final MovieDetailFragment.PageListener listener;

    public PageDownFocusRunnable(MovieDetailFragment.PageListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        MovieDetailFragment fragment = this.listener.fragment;
        fragment.downRootFrame.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        fragment.downAdapter.setSelection(fragment.downAdapter.selectedPos);
    }
}
