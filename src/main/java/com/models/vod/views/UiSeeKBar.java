package com.models.vod.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.hellotv.mobile.R;

/**
 * Seek bar of the player's control panel: a track filled up to progress (percent), with numText
 * (the time) drawn above the point at curProgress (percent), where a seek preview may put it.
 */
public class UiSeeKBar extends View {
    public int progress;
    public int curProgress;
    public String numText = "";
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float trackHeight;

    public UiSeeKBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackHeight = getResources().getDimension(R.dimen.detail_seek_track_height);
        paint.setTextSize(getResources().getDimension(R.dimen.detail_seek_text_size));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int percent) {
        progress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public void setCurProgress(int percent) {
        curProgress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public void setNumText(String text) {
        numText = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float width = getWidth() - left - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        paint.setColor(getResources().getColor(R.color.detail_seek_track, null));
        canvas.drawRect(left, bottom - trackHeight, left + width, bottom, paint);
        paint.setColor(getResources().getColor(R.color.detail_seek_progress, null));
        canvas.drawRect(left, bottom - trackHeight, left + width * progress / 100f, bottom, paint);
        // The time text follows the preview point, kept inside the bar at both ends.
        float half = paint.measureText(numText) / 2;
        float x = Math.max(left + half, Math.min(left + width - half, left + width * curProgress / 100f));
        paint.setColor(getResources().getColor(R.color.detail_text, null));
        canvas.drawText(numText, x, bottom - trackHeight * 2, paint);
    }
}
