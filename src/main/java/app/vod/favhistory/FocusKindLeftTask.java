/*
 * Posted by EmptyKindListener on DPAD_LEFT. It reopens the left kind root before asking the
 * adapter to focus the selected kind, because a root that blocks descendants refuses that focus.
 */
package app.vod.favhistory;

import android.view.ViewGroup;

public final class FocusKindLeftTask implements Runnable {

    public final FavHistoryFragment.EmptyKindListener owner;

    public FocusKindLeftTask(FavHistoryFragment.EmptyKindListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.fragment.kindLeftRoot.setDescendantFocusability(
                ViewGroup.FOCUS_AFTER_DESCENDANTS);
        owner.fragment.kindLeftAdapter.requestSelFocus();
    }
}
