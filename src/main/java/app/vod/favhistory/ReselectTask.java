/*
 * Reopens the lower list root and then reselects downAdapter's stored selectedPos; without
 * reopening first, the blocked root would refuse the selection's focus.
 */
package app.vod.favhistory;

import android.view.ViewGroup;

public final class ReselectTask implements Runnable {

    public final VodDetailFragment.PageListener owner;

    public ReselectTask(VodDetailFragment.PageListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.fragment.downListRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        owner.fragment.downAdapter.setSelection(owner.fragment.downAdapter.selectedPos);
    }
}
