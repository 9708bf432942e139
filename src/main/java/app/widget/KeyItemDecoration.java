/*
 * Adds equal space on all four sides of each key, chosen by fullKey when the list lays out.
 */
package app.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.hellotv.mobile.R;

/**
 * Space around each search key: narrow for the full keyboard, wider for the T9 keys.
 */
public class KeyItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Starts on the full keyboard; a change only shows once the list lays out its items again.
     */
    public boolean fullKey = true;
    private final int fullSpace, t9Space;

    public KeyItemDecoration(Context context) {
        fullSpace = context.getResources().getDimensionPixelSize(R.dimen.search_key_full_space);
        t9Space = context.getResources().getDimensionPixelSize(R.dimen.search_key_t9_space);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int space = fullKey ? fullSpace : t9Space;
        // Each side gets the space, so neighbouring keys end up twice the space apart.
        outRect.set(space, space, space, space);
    }
}
