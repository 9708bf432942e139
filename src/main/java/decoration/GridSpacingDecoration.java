package decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.hellotv.mobile.R;

/**
 * Even gaps around every cell of a movie grid.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public int space;

    public GridSpacingDecoration(Context context) {
        space = context.getResources().getDimensionPixelSize(R.dimen.movie_grid_space);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space / 2, space / 2, space / 2, space / 2);
    }
}
