/*
 * Base checked exception for request failures, extended by the client and server variants.
 */
package com.cysalor.internal.exceptions;

public class RequestException extends com.cysalor.internal.exceptions.SdkException {
    public RequestException() {
    }

    public RequestException(String message) {
        super(message);
    }
}
