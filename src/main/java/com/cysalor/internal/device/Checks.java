/*
 * Argument guards that throw when input is bad: a null object raises NullPointerException and a
 * null or empty string raises IllegalArgumentException, each with the caller's message.
 */
package com.cysalor.internal.device;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class Checks {

    public static void requireNonNull(final Object o, @NonNull final String responseForNull) {
        if (o == null) {
            throw new NullPointerException(responseForNull);
        }
    }

    public static void requireNotEmpty(@Nullable final String s, @NonNull final String responseForError) {
        // TextUtils.isEmpty treats both null and "" as empty, but a string of spaces passes.
        if (TextUtils.isEmpty(s)) {
            throw new IllegalArgumentException(responseForError);
        }
    }

}
