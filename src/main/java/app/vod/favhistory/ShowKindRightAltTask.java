package app.vod.favhistory;

import android.view.ViewGroup;

public final class ShowKindRightAltTask implements Runnable {

    public final FavHistoryFragment.KindListListener owner;

    public ShowKindRightAltTask(FavHistoryFragment.KindListListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Reopens the action column's root before requesting selection focus (a blocking root
        // refuses it), as ShowKindRightTask does.
        owner.fragment.kindRightRoot.setDescendantFocusability(
                ViewGroup.FOCUS_AFTER_DESCENDANTS);
        owner.fragment.kindRightAdapter.requestSelFocus();
    }
}
