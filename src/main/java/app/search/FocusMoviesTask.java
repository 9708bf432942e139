/*
 * Posted when D-pad RIGHT leaves a key row's end, it reopens focus inside the results frame and
 * selects the first result.
 */
package app.search;

import android.view.ViewGroup;

public final class FocusMoviesTask implements Runnable {

    public final SearchFragment.KeyItemListener listener;

    public FocusMoviesTask(SearchFragment.KeyItemListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.owner.moviesFrame.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        listener.owner.movieAdapter.setSelection(0);
    }
}
