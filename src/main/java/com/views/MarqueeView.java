package com.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A one-line text that scrolls from right to left while it is scrolling; once it has left the
 * view it comes back in at the right edge. The speed is in pixels per frame.
 */
public class MarqueeView extends View {
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public String content = "";
    public float speed = 1f;
    public float offsetX;
    public boolean scrolling;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextSize(24f);
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** The size in pixels. */
    public void setTextSize(float px) {
        paint.setTextSize(px);
        invalidate();
    }

    public void setTextSpeed(float speed) {
        this.speed = speed;
    }

    /** Shows a new text from the left edge and starts scrolling it. */
    public void setContent(String text) {
        content = text == null ? "" : text;
        offsetX = 0;
        startScroll();
    }

    public void startScroll() {
        scrolling = true;
        postInvalidateOnAnimation();
    }

    public void stopScroll() {
        scrolling = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float y = (getHeight() - fm.ascent - fm.descent) / 2f;
        canvas.drawText(content, offsetX, y, paint);
        if (scrolling) {
            offsetX -= speed;
            if (offsetX < -paint.measureText(content)) {
                offsetX = getWidth();
            }
            postInvalidateOnAnimation();
        }
    }
}
