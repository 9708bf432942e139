package app.media;

import android.view.SurfaceHolder;

/**
 * Registered on the video view's surface and forwarding its events to callback. The surface can
 * outlive the page, so the page clears callback when it is destroyed and the surface then no longer
 * reaches the view.
 */
public final class IjkCallbackHolder implements SurfaceHolder.Callback {
    public SurfaceHolder.Callback callback;

    public IjkCallbackHolder(SurfaceHolder.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (callback != null)
            callback.surfaceCreated(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (callback != null)
            callback.surfaceChanged(holder, format, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (callback != null)
            callback.surfaceDestroyed(holder);
    }
}
