/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IMediaPlayer (the ijkplayer library is not
 * served by any registry). Only the members the app and its video view call, plus the two header
 * calls of the ijkplayer build the app was made for (updateHeader / freeHeader).
 */
package tv.danmaku.ijk.media.player;

import android.view.SurfaceHolder;

import java.util.Map;

public interface IMediaPlayer {
    int MEDIA_INFO_BUFFERING_START = 701;
    int MEDIA_INFO_BUFFERING_END = 702;
    int MEDIA_ERROR_UNKNOWN = 1;

    void setDisplay(SurfaceHolder holder);

    void setDataSource(String path);

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void reset();

    void release();

    void seekTo(long msec);

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();

    /** Sets the HTTP headers sent with the stream requests of this player. */
    void updateHeader(Map<String, String> headers);

    /** Drops the HTTP headers set by updateHeader. */
    void freeHeader();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnErrorListener(OnErrorListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
