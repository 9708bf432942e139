package app.vod.favhistory;

import android.view.ViewGroup;

public final class ShowKindRightAltTask implements Runnable {

    public final FavHistoryFragment.KindListListener owner;

    public ShowKindRightAltTask(FavHistoryFragment.KindListListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Requests selection focus before reopening the root, the reverse order of
        // ShowKindRightTask.
        owner.fragment.kindRightAdapter.requestSelFocus();
        owner.fragment.kindRightRoot.setDescendantFocusability(
                ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }
}
