/*
 * Posted by EmptyKindListener on DPAD_RIGHT. It reopens the blocked grid root first, so that
 * selecting item 0 can actually put focus in the grid.
 */
package app.vod.favhistory;

import android.view.ViewGroup;

public final class FocusContentTask implements Runnable {

    public final FavHistoryFragment.EmptyKindListener owner;

    public FocusContentTask(FavHistoryFragment.EmptyKindListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.fragment.contentRoot.setDescendantFocusability(
                ViewGroup.FOCUS_AFTER_DESCENDANTS);
        owner.fragment.movieAdapter.setSelection(0);
    }
}
