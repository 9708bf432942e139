package com.linklib.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The app's log. Debug lines are written only while debug is on; init turns it off for a
 * non-debuggable build. Errors are always written.
 */
public final class MLog {
    public static boolean debug = true;

    public static void init(Application application) {
        debug = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
