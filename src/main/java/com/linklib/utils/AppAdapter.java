/*
 * Wraps one SharedPreferences file as a lazily created singleton, and every read and write goes
 * through prefs(), so a caller may use it before init. Writes use apply, so a value can be read
 * back at once while the disk write finishes later.
 */
package com.linklib.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utils.AppMain;

import java.util.List;

/**
 * The app's settings, kept in one SharedPreferences file. Until init binds it to the application,
 * the file is opened through AppMain.
 */
public final class AppAdapter {
    private static final String PREFS_NAME = "app_settings";
    private static final String KEY_SYS_IMG_URLS = "sys_img_urls";
    public static AppAdapter ins;

    /**
     * Null until init or first access; release sets it back to null, and the next read or write
     * reopens the same file through AppMain.
     */
    public SharedPreferences prefs;

    public static synchronized AppAdapter getInstance() {
        if (ins == null) {
            ins = new AppAdapter();
        }
        return ins;
    }

    public void init(Application application) {
        prefs = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void release() {
        prefs = null;
    }

    private SharedPreferences prefs() {
        if (prefs == null) {
            prefs = AppMain.ctx().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public String getStr(String key) {
        // An absent key reads as an empty string, not null; getLong likewise gives 0.
        return prefs().getString(key, "");
    }

    public void saveStr(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    public long getLong(String key) {
        return prefs().getLong(key, 0L);
    }

    public void saveLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /** -1 when the key is absent. */
    public int getInt(String key) {
        return prefs().getInt(key, -1);
    }

    public void saveInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void saveB(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /** false when the key is absent. */
    public boolean getB(String key) {
        return prefs().getBoolean(key, false);
    }

    /** The cached system image urls, in the server's order, or null when none are cached. */
    public List<String> getSysImgUrls(Context context) {
        String json = prefs().getString(KEY_SYS_IMG_URLS, null);
        return json == null ? null : new Gson().<List<String>>fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }

    public void cacheSysImgUrls(Context context, List<String> urls) {
        // The list is stored as a single JSON string; a null list is written by Gson as the text
        // null, which getSysImgUrls reads back as null.
        prefs().edit().putString(KEY_SYS_IMG_URLS, new Gson().toJson(urls)).apply();
    }
}
