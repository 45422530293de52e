/*
 * Calls to init after the first are ignored, even when they pass a different Context, and
 * getInstance throws until init has run, so init must come first.
 */
package com.cysalor.internal.device;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Process-wide holder of the application Context, set once through init.
 */
public class AppContextHolder {

    final Context appContext;

    private static AppContextHolder instance = null;

    private AppContextHolder(@NonNull Context context) {
        // Keeps the application Context rather than the one passed in, so passing an Activity does
        // not hold that Activity for the life of the process.
        this.appContext = context.getApplicationContext();
    }

    public static void init(@NonNull Context context) {
        if (instance == null) {
            instance = new AppContextHolder(context);
        }
    }

    public static AppContextHolder getInstance() {
        // Throws until init has been called.
        if (instance == null) {
            throw new IllegalStateException(AppContextHolder.class.getSimpleName() +
                    " is not initialized, call init(Application ctx) method first.");
        }
        return instance;
    }
}
