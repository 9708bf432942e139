package com.views;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.module.AppGlideModule;
import com.linklib.listeners.OnSimpleActListener;
import com.linklib.utils.MLog;

import account.ActManager;

/**
 * The app's Glide module. Image loading is paused while the device is not activated and resumed
 * when the activation listener hears it is.
 */
public final class MGlideModule extends AppGlideModule {
    private static final String TAG = "MGlideModule";

    public static ActManager actManager;
    public static Context appContext;
    // the ActWatcher registered with the manager
    public static Object listenerHolder;
    // the application's RequestManager
    public static Object requestHolder;
    public static boolean paused;

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    /** Resumes the application's image requests unless loading is paused. */
    public static void resumeLoad() {
        if (paused || appContext == null) {
            return;
        }
        if (requestHolder == null) {
            requestHolder = Glide.with(appContext);
        }
        ((RequestManager) requestHolder).resumeRequests();
    }

    public static class ActWatcher extends OnSimpleActListener {
        public ActWatcher() {
            listenerHolder = this;
        }

        @Override
        public void onAct(boolean acted, String msg) {
            MLog.d(TAG, "onAct " + acted);
            synchronized (MGlideModule.class) {
                paused = !acted;
                if (paused) {
                    if (requestHolder != null) {
                        ((RequestManager) requestHolder).pauseRequests();
                    }
                } else {
                    resumeLoad();
                }
            }
        }
    }
}
