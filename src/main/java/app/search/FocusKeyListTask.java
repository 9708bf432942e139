/*
 * Posted to the key list when D-pad LEFT leaves the result grid, it reopens focus inside the key
 * frame and selects the first key.
 */
package app.search;

import android.view.ViewGroup;

public final class FocusKeyListTask implements Runnable {

    public final SearchFragment.MovieItemListener listener;

    public FocusKeyListTask(SearchFragment.MovieItemListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.owner.keyFrame.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        listener.owner.keyAdapter.setSelection(0);
    }
}
