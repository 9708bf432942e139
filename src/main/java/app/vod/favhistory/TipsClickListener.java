/*
 * Opens the fragment's menu popup when the tips view is clicked; VodMainFragment attaches a new
 * instance in each onCreateView.
 */
package app.vod.favhistory;

import android.view.View;

public final class TipsClickListener implements View.OnClickListener {

    public final VodMainFragment fragment;
    public TipsClickListener(VodMainFragment fragment) {

        this.fragment = fragment;

    }

    @Override
    public final void onClick(View v) {

        fragment.showMenuPopup();

    }

}
