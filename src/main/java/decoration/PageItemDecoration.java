package decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.hellotv.mobile.R;

/**
 * Left gap before every page tab of the detail page's page strip but the first.
 */
public class PageItemDecoration extends RecyclerView.ItemDecoration {
    public int space;

    public PageItemDecoration(Context context) {
        space = context.getResources().getDimensionPixelSize(R.dimen.detail_page_space);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(parent.getChildAdapterPosition(view) > 0 ? space : 0, 0, 0, 0);
    }
}
