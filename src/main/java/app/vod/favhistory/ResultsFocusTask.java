/*
 * Posted after a left press in the results' first column, it unblocks descendant focus in the key
 * grid container and selects key 0.
 */
package app.vod.favhistory;

import android.view.ViewGroup;

public final class ResultsFocusTask implements Runnable {
    public final SearchFragment.MovieItemListener owner;

    public ResultsFocusTask(SearchFragment.MovieItemListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment.keyRootContainer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        owner.fragment.keyAdapter.setSelection(0);
    }
}
