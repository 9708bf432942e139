package app.search;

import android.view.ViewGroup;

import app.util.AppUtils;

/**
 * PageListener关联的PageOpFocusRunnable: after UP from the page strip, reopens the op buttons and
 * focuses the one last focused (the episode button when none was).
 */
public final class PageOpFocusRunnable
        implements Runnable {
    public final MovieDetailFragment.PageListener listener;

    public PageOpFocusRunnable(MovieDetailFragment.PageListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        MovieDetailFragment fragment = this.listener.fragment;
        if (fragment.focusView == null) {
            fragment.focusView = fragment.jujiButton;
        }
        fragment.opLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        AppUtils.setFocusState(fragment.focusView, true, true);
    }
}
