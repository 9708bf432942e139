/*
 * Reopens the upper list root and then reselects upAdapter's stored selIndex; without reopening
 * first, the blocked root would refuse the selection's focus.
 */
package app.vod.favhistory;

import android.view.ViewGroup;

public final class ReselectKindTask implements Runnable {

    public final VodDetailFragment.JujiListener owner;

    public ReselectKindTask(VodDetailFragment.JujiListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.fragment.upListRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        owner.fragment.upAdapter.setSelection(owner.fragment.upAdapter.selIndex);
    }
}
