/*
 * Shows a long toast centred on the screen from any thread by posting to the main looper.
 */
package com.cysalor.internal.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.NonNull;

@SuppressWarnings("unused")
public final class Toaster {
    public static void show(@NonNull final Context context, @NonNull String s) {
        // A new handler is made for each call, and the toast is built on the main thread, not the
        // caller's.
        new Handler(Looper.getMainLooper()).post(() -> {
            Toast toast = Toast.makeText(context, s, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        });
    }

}
