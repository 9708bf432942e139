/*
 * Restores focus in the detail screen's operation row. When no view was remembered, it falls back
 * to jujiButton and remembers it. It then reopens opLayout's descendants, which must happen before
 * the focus request, and focuses that view.
 */
package app.vod.favhistory;

import android.view.ViewGroup;

import app.util.AppUtils;

public final class FocusDefaultTask implements Runnable {

    public final VodDetailFragment.PageListener owner;

    public FocusDefaultTask(VodDetailFragment.PageListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.fragment.focusedView == null) {
            owner.fragment.focusedView = owner.fragment.jujiButton;
        }
        owner.fragment.opLayout.
                setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        AppUtils.setFocusState(owner.fragment.focusedView, true, true);
    }
}
