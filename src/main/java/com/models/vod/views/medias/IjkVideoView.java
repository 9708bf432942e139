/*
 * Plays a video path in an IjkMediaPlayer drawn onto a SurfaceView, and accepts play, pause and
 * seek calls before the player is ready. setVideoPath creates the player on first use or resets
 * the one it has, then sets the display and data source and prepares asynchronously. Until
 * prepared is set, start and pause only record targetPlaying and seekTo only records
 * seekWhenPrepared, and the prepared callback applies both. Completion and errors clear
 * targetPlaying. stopPlayback keeps the player, while release drops it.
 */
package com.models.vod.views.medias;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.linklib.utils.MLog;

import java.util.Map;

import app.media.IjkCallbackHolder;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video view over the ijk player: a surface inside a frame. Calls made before the player is
 * prepared (seekTo, start, pause) are kept and applied once it is prepared. One player is kept
 * across setVideoPath calls until release().
 */
public class IjkVideoView extends FrameLayout implements SurfaceHolder.Callback {
    public static final String TAG = IjkVideoView.class.getSimpleName();

    /**
     * Null until the first setVideoPath and again after release.
     */
    public IMediaPlayer mediaPlayer;
    /**
     * HTTP headers given to the next player created; a player that exists gets them through
     * IMediaPlayer.updateHeader.
     */
    public Map<String, String> headers;
    public IjkCallbackHolder callbackHolder;

    public SurfaceHolder surfaceHolder;
    public boolean prepared;
    public boolean targetPlaying;
    /**
     * Pending seek in ms. 0 means none, so seekTo(0) before preparing leaves nothing pending.
     */
    public int seekWhenPrepared;

    public IMediaPlayer.OnPreparedListener preparedListener;
    public IMediaPlayer.OnCompletionListener completionListener;
    public IMediaPlayer.OnInfoListener infoListener;
    public IMediaPlayer.OnErrorListener errorListener;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The surface callback registered is callbackHolder, built with this view, not the view
        // itself.
        callbackHolder = new IjkCallbackHolder(this);
        surfaceView.getHolder().addCallback(callbackHolder);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        infoListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        errorListener = l;
    }

    public void setVideoPath(String path) {
        MLog.d(TAG, "setVideoPath " + path);
        // A new path clears prepared and any seek pending for the old one but keeps targetPlaying,
        // so a view that was playing starts the new path once it is prepared.
        prepared = false;
        seekWhenPrepared = 0;
        if (mediaPlayer == null) {
            mediaPlayer = new IjkMediaPlayer();
            // Headers are applied only when a player is created here; a reused player keeps
            // whatever it already has.
            if (headers != null)
                mediaPlayer.updateHeader(headers);
            mediaPlayer.setOnPreparedListener(mp -> {
                // prepared is set before the listener runs so that its calls reach the player. The
                // pending seek goes first and start comes last, so a listener that calls pause()
                // stops the start.
                prepared = true;
                if (seekWhenPrepared != 0)
                    mp.seekTo(seekWhenPrepared);
                seekWhenPrepared = 0;
                if (preparedListener != null)
                    preparedListener.onPrepared(mp);
                if (targetPlaying)
                    mp.start();
            });
            mediaPlayer.setOnCompletionListener(mp -> {
                targetPlaying = false;
                if (completionListener != null)
                    completionListener.onCompletion(mp);
            });
            mediaPlayer.setOnInfoListener((mp, what, extra) ->
                    infoListener != null && infoListener.onInfo(mp, what, extra));
            // The view takes every error, so the player does not go on to report completion.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                MLog.d(TAG, "onError " + what + " " + extra);
                prepared = false;
                targetPlaying = false;
                if (errorListener != null)
                    errorListener.onError(mp, what, extra);
                return true;
            });
        } else
            mediaPlayer.reset();
        // surfaceHolder is null while no surface exists; surfaceCreated later sets the display.
        mediaPlayer.setDisplay(surfaceHolder);
        mediaPlayer.setDataSource(path);
        mediaPlayer.prepareAsync();
    }

    public void start() {
        targetPlaying = true;
        if (prepared)
            mediaPlayer.start();
    }

    public void pause() {
        targetPlaying = false;
        if (prepared)
            mediaPlayer.pause();
    }

    /**
     * Before preparing only the last call counts: seekTo(5000) then seekTo(12000) seeks to 12000
     * once the player is prepared.
     */
    public void seekTo(int msec) {
        if (prepared)
            mediaPlayer.seekTo(msec);
        else
            seekWhenPrepared = msec;
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        // Reports 0 until prepared; the player's long position is cast to int.
        return prepared ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? (int) mediaPlayer.getDuration() : 0;
    }

    /**
     * The player object stays, so the next setVideoPath resets and reuses it with its headers and
     * listeners.
     */
    public void stopPlayback() {
        if (mediaPlayer != null)
            mediaPlayer.stop();
        prepared = false;
        targetPlaying = false;
    }

    /**
     * After this, the next setVideoPath builds a new player, taking the headers field as it is
     * then.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        targetPlaying = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null)
            mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The picture follows the surface size; nothing to redo here.
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null)
            mediaPlayer.setDisplay(null);
    }
}
