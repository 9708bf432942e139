/*
 * Posted by MovieListListener on DPAD_LEFT from the grid's first column. It reopens the right
 * column's root, then requests its adapter's selection focus.
 */
package app.vod.favhistory;

import android.view.ViewGroup;

public final class ShowKindRightTask implements Runnable {

    public final FavHistoryFragment.MovieListListener owner;

    public ShowKindRightTask(FavHistoryFragment.MovieListListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.fragment.kindRightRoot.setDescendantFocusability(
                ViewGroup.FOCUS_AFTER_DESCENDANTS);
        owner.fragment.kindRightAdapter.requestSelFocus();
    }
}
