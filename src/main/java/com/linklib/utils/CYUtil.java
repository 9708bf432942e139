/*
 * Empties the app's cache directory by walking it depth first; the cache directory itself stays.
 */
package com.linklib.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's disk cache.
 */
public final class CYUtil {

    /** Deletes everything in the app's cache directory. */
    public static void clear(Context context) {
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Runs after the children are deleted, since a directory must be empty to delete; a failed
        // delete is ignored.
        file.delete();
    }
}
