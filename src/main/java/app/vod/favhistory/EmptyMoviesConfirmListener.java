/*
 * Confirm button of the empty-kind dialog. It shows a non-cancelable progress message, then asks
 * ResourceLoader to delete movies of the current left kind, passing no single movie and the
 * fragment's dataHandler, and closes the dialog. FavDataHandler dismisses that progress dialog
 * when it handles message 3.
 */
package app.vod.favhistory;

import android.content.DialogInterface;

import com.android.hellotv.mobile.R;

import loader.ResourceLoader;

public final class EmptyMoviesConfirmListener implements DialogInterface.OnClickListener {

    public final FavHistoryFragment owner;

    public EmptyMoviesConfirmListener(FavHistoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.showProgress(owner.getString(R.string.emptying));
        ResourceLoader.getInstance().deleteMovies(owner.getContext(),
                owner.kindLeftAdapter.getCurKind(), null, false, false, owner.dataHandler);
        dialog.dismiss();
    }
}
