/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer (the library and its native
 * code are not served). Nothing is fetched, decoded or drawn; the player keeps ijkplayer's state
 * machine and timing, so the app's video views behave as with a stream:
 * - prepareAsync reports onPrepared after PREPARE_MS, or onError when the path is not a url;
 * - while started the position advances with SystemClock.uptimeMillis (Robolectric's clock), and
 *   onCompletion is reported when it reaches the duration;
 * - a seek while started reports MEDIA_INFO_BUFFERING_START, and MEDIA_INFO_BUFFERING_END after
 *   BUFFER_MS, during which the position stays at the seek target;
 * - the duration is the url's "duration" query parameter in seconds, else DEFAULT_DURATION_MS.
 * Callbacks come on the main looper, as ijkplayer posts them to the app's looper.
 * The static calls stand for loading and profiling the native libraries, which do not exist here:
 * they only record that they were made.
 */
package tv.danmaku.ijk.media.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final long DEFAULT_DURATION_MS = 10 * 60 * 1000L;
    public static final long PREPARE_MS = 300L;
    public static final long BUFFER_MS = 200L;

    public static boolean librariesLoaded;
    public static String profileLibName;

    private static final int IDLE = 0, INITIALIZED = 1, PREPARING = 2, PREPARED = 3, STARTED = 4,
            PAUSED = 5, COMPLETED = 6, STOPPED = 7, ERROR = 8, END = 9;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = IDLE;
    private String path;
    private long duration;
    private long basePos;//position at startTime
    private long startTime;//uptime from which the position advances while started
    public Map<String, String> headers;
    public SurfaceHolder display;

    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnInfoListener infoListener;
    private OnErrorListener errorListener;

    private final Runnable completeTask = () -> {
        basePos = duration;
        state = COMPLETED;
        if (completionListener != null)
            completionListener.onCompletion(this);
    };
    private final Runnable bufferEndTask = () -> info(MEDIA_INFO_BUFFERING_END);

    public static void loadLibrariesOnce(Object libLoader) {
        librariesLoaded = true;
    }

    public static void native_profileBegin(String libName) {
        profileLibName = libName;
    }

    public static void native_profileEnd() {
        profileLibName = null;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        display = holder;
    }

    @Override
    public void setDataSource(String path) {
        this.path = path;
        try {
            duration = Long.parseLong(Uri.parse(path).getQueryParameter("duration")) * 1000L;
        } catch (RuntimeException e) {//no parameter, not a number or not a hierarchical url
            duration = DEFAULT_DURATION_MS;
        }
        state = INITIALIZED;
    }

    @Override
    public void prepareAsync() {
        state = PREPARING;
        boolean isUrl = path != null && Uri.parse(path).getScheme() != null;
        handler.postDelayed(() -> {
            if (state != PREPARING)
                return;
            if (!isUrl) {
                state = ERROR;
                if (errorListener != null)
                    errorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
                return;
            }
            state = PREPARED;
            basePos = 0;
            if (preparedListener != null)
                preparedListener.onPrepared(this);
        }, PREPARE_MS);
    }

    @Override
    public void start() {
        if (state == PREPARED || state == PAUSED || state == COMPLETED) {
            if (state == COMPLETED)
                basePos = 0;
            state = STARTED;
            advanceFrom(basePos, 0);
        }
    }

    @Override
    public void pause() {
        if (state == STARTED) {
            basePos = getCurrentPosition();
            state = PAUSED;
            handler.removeCallbacks(completeTask);
            handler.removeCallbacks(bufferEndTask);
        }
    }

    @Override
    public void seekTo(long msec) {
        if (state < PREPARED || state > COMPLETED)
            return;
        long pos = Math.max(0, Math.min(msec, duration));
        if (state == STARTED) {
            advanceFrom(pos, BUFFER_MS);
            handler.post(() -> info(MEDIA_INFO_BUFFERING_START));
            handler.removeCallbacks(bufferEndTask);
            handler.postDelayed(bufferEndTask, BUFFER_MS);
        } else {
            basePos = pos;
            if (state == COMPLETED)
                state = PAUSED;
        }
    }

    private void advanceFrom(long pos, long delay) {
        basePos = pos;
        startTime = SystemClock.uptimeMillis() + delay;
        handler.removeCallbacks(completeTask);
        handler.postDelayed(completeTask, duration - pos + delay);
    }

    private void info(int what) {
        if (infoListener != null)
            infoListener.onInfo(this, what, 0);
    }

    @Override
    public boolean isPlaying() {
        return state == STARTED;
    }

    @Override
    public long getCurrentPosition() {
        if (state != STARTED)
            return basePos;
        return Math.min(duration, basePos + Math.max(0, SystemClock.uptimeMillis() - startTime));
    }

    @Override
    public long getDuration() {
        return state >= PREPARED && state <= STOPPED ? duration : 0;
    }

    @Override
    public void stop() {
        basePos = getCurrentPosition();
        state = STOPPED;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void reset() {
        handler.removeCallbacksAndMessages(null);
        state = IDLE;
        path = null;
        basePos = 0;
        duration = 0;
    }

    @Override
    public void release() {
        reset();
        state = END;
        display = null;
        headers = null;
        preparedListener = null;
        completionListener = null;
        infoListener = null;
        errorListener = null;
    }

    @Override
    public void updateHeader(Map<String, String> headers) {
        this.headers = headers == null ? null : new HashMap<>(headers);
    }

    @Override
    public void freeHeader() {
        headers = null;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }
}
