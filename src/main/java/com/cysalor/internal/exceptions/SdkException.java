/*
 * Root checked exception of the SDK, extended by the request and status exceptions.
 */
package com.cysalor.internal.exceptions;

public class SdkException extends Exception {
    public SdkException() {
    }

    public SdkException(String message) {
        super(message);
    }
}
