package app.search;

import android.content.DialogInterface;

import com.android.hellotv.mobile.R;
import com.models.vod.datas.VODMovie;

import loader.ResourceLoader;

/**
 * Confirms deleting the selected movie from the current kind. With no movie at the selection
 * nothing is deleted (a null movie would empty the whole kind). Message 3 in the fragment's
 * handler closes the progress dialog.
 */
public final class DeleteMovieClickListener implements DialogInterface.OnClickListener {

    public final FavHistoryFragment owner;

    public DeleteMovieClickListener(FavHistoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        VODMovie movie = owner.movieAdapter.getItem(owner.movieAdapter.selectedPosition);
        if (movie != null) {
            owner.showProgressDialog(owner.getString(R.string.deling));
            ResourceLoader.getInstance().deleteMovies(owner.getContext(),
                    owner.kindAdapter.getCurKind(), movie, false, false, owner.handler);
        }
        dialog.dismiss();
    }
}
