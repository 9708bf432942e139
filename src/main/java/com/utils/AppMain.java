package com.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

/**
 * The application. Gives code without a context of its own the application context, its
 * resources and a short toast.
 */
public class AppMain extends Application {
    public static AppMain app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    public static Context ctx() {
        return app;
    }

    public static Resources res() {
        return app.getResources();
    }

    public static void showToast(String text) {
        Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
    }
}
