package app.search;

import android.view.ViewGroup;

/**
 * JujiListener关联的JujiOpFocusRunnable: after UP from the episode grid's first row, reopens the
 * page strip and focuses its selected page.
 */
public final class JujiOpFocusRunnable
        implements Runnable {
    public final MovieDetailFragment.JujiListener listener;

    public JujiOpFocusRunnable(MovieDetailFragment.JujiListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        MovieDetailFragment fragment = this.listener.fragment;
        fragment.upRootFrame.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        fragment.upAdapter.setSelection(fragment.upAdapter.selIndex);
    }
}
