package com.coorchice.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stands in for the SuperTextView library view (com.coorchice.library), which is not served:
 * a TextView with two state marks that can be shown or hidden. The marks are the drawableStart
 * (state 1) and drawableEnd (state 2) the layout gives; both start hidden.
 */
public class SuperTextView extends TextView {
    public Drawable stateDrawable;
    public Drawable stateDrawable2;
    public boolean showState;
    public boolean showState2;

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Drawable[] drawables = getCompoundDrawablesRelative();
        stateDrawable = drawables[0];
        stateDrawable2 = drawables[2];
        applyState();
    }

    public SuperTextView setShowState(boolean show) {
        showState = show;
        applyState();
        return this;
    }

    public SuperTextView setShowState2(boolean show) {
        showState2 = show;
        applyState();
        return this;
    }

    private void applyState() {
        Drawable[] drawables = getCompoundDrawablesRelative();
        setCompoundDrawablesRelativeWithIntrinsicBounds(showState ? stateDrawable : null, drawables[1],
                showState2 ? stateDrawable2 : null, drawables[3]);
    }
}
