package decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.hellotv.mobile.R;

/**
 * Gaps between the cells of the detail page's episode grid.
 */
public class EpisodeItemDecoration extends RecyclerView.ItemDecoration {
    public int space;

    public EpisodeItemDecoration(Context context) {
        space = context.getResources().getDimensionPixelSize(R.dimen.detail_episode_space);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space / 2, space / 2, space / 2, space / 2);
    }
}
