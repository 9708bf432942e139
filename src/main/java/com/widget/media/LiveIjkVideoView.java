package com.widget.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame the live player shows its video in.
 */
public class LiveIjkVideoView extends FrameLayout {

    public LiveIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
