/*
 * Thin wrappers that post or cancel messages on a Handler, skipping the call when the handler is
 * null, and check whether a connected network is active.
 */
package com.linklib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Message and network helpers. A null handler is ignored.
 */
public final class Utils {

    public static void sendMsg(Handler handler, int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    public static void sendMsg(Handler handler, int what, long delayMillis) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    public static void sendMsg(Handler handler, Object obj, int what) {
        if (handler != null) {
            // obtainMessage takes a pooled Message already targeted at this handler, with obj
            // attached.
            handler.sendMessage(handler.obtainMessage(what, obj));
        }
    }

    public static void sendMsg(Handler handler, Bundle data, int what) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what);
            // The bundle replaces the message's data, so the receiver reads it with getData.
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    public static void sendMsgArg1(Handler handler, int arg1, int what) {
        if (handler != null) {
            // arg2 is always 0 here; only arg1 carries a value.
            handler.sendMessage(handler.obtainMessage(what, arg1, 0));
        }
    }

    public static void sendMsgArg12(Handler handler, int arg1, int arg2, int what, long delayMillis) {
        if (handler != null) {
            handler.sendMessageDelayed(handler.obtainMessage(what, arg1, arg2), delayMillis);
        }
    }

    public static void removeMsg(Handler handler, int what) {
        if (handler != null) {
            // Removes every pending message with this what, delayed ones included.
            handler.removeMessages(what);
        }
    }

    /** The active network when it is connected, else null. */
    public static NetworkInfo isNetAvailableWithInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network gives null, and so does a network that exists but
        // is not connected yet.
        NetworkInfo info = (manager == null ? null : manager.getActiveNetworkInfo());
        return (info != null && info.isConnected()) ? info : null;
    }

    public static boolean isNetAvailable(Context context) {
        return isNetAvailableWithInfo(context) != null;
    }
}
