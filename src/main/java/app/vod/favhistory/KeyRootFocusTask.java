/*
 * Posted runnable that, after focus moves up out of the key grid, lets keyRoot's children take
 * focus again and passes keyRoot to AppUtils.setFocusState.
 */
package app.vod.favhistory;

import android.view.ViewGroup;

import app.util.AppUtils;

public final class KeyRootFocusTask implements Runnable {
    public final SearchFragment.KeyItemListener listener;

    public KeyRootFocusTask(SearchFragment.KeyItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.keyRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        AppUtils.setFocusState(listener.fragment.keyRoot, true, true);
    }
}
