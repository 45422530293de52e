/*
 * Checked SDK exception that StatusCodeChecker throws when an HTTP status is not 200.
 */
package com.cysalor.internal.exceptions;

public final class InvalidStatusException extends com.cysalor.internal.exceptions.SdkException {
    public InvalidStatusException() {
    }

    public InvalidStatusException(String message) {
        super(message);
    }
}
