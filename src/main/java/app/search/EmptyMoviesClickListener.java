package app.search;

import android.content.DialogInterface;

import com.android.hellotv.mobile.R;

import loader.ResourceLoader;

/**
 * Confirms emptying the current kind: the loader deletes with no specific movie (null). Message 3
 * in the fragment's handler closes the progress dialog.
 */
public final class EmptyMoviesClickListener implements DialogInterface.OnClickListener {

    public final FavHistoryFragment owner;

    public EmptyMoviesClickListener(FavHistoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.showProgressDialog(owner.getString(R.string.emptying));
        ResourceLoader.getInstance().deleteMovies(owner.getContext(),
                owner.kindAdapter.getCurKind(), null, false, false, owner.handler);
        dialog.dismiss();
    }
}
