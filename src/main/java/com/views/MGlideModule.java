package com.views;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.linklib.listeners.OnSimpleActListener;
import com.linklib.utils.MLog;
import com.linklib.utils.OKHttpUtils;

import java.io.InputStream;

import account.ActManager;

/**
 * The app's Glide module. Image loading is paused while the device is not activated and resumed
 * when the activation listener hears it is. Images are fetched through the app's HTTP client.
 */
@GlideModule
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

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(request -> {
            OKHttpUtils utils = OKHttpUtils.getIns();
            synchronized (utils) {
                if (utils.client == null) {
                    utils.initNetTools(null);
                }
                return utils.client.newCall(request);
            }
        }));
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
