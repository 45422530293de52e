/*
 * Immutable AdPayload that wraps one non-null string in a public final field.
 */
package com.cysalor.internal.ads.payload;

import androidx.annotation.NonNull;

public final class StringPayload implements AdPayload {

    public final String value;

    public StringPayload(@NonNull String value) {
        this.value = value;
    }
}
