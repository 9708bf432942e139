/*
 * Posted when D-pad UP leaves the key grid's top row, it reopens focus inside the tab row above
 * the keys and then focuses that row.
 */
package app.search;

import android.view.ViewGroup;

import app.util.AppUtils;

public final class FocusKeyRootTask implements Runnable {
    public final SearchFragment.KeyItemListener listener;
    public FocusKeyRootTask(SearchFragment.KeyItemListener listener) {
        this.listener = listener;
    }
    @Override
    public final void run() {
        listener.owner.keyRootLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        AppUtils.setFocusState(listener.owner.keyRootLayout,true,true);
    }
}
