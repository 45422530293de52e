/*
 * Checked request exception for client-side failures, with an optional message.
 */
package com.cysalor.internal.exceptions;

public final class ClientRequestException extends com.cysalor.internal.exceptions.RequestException {
    public ClientRequestException() {
    }

    public ClientRequestException(String message) {
        super(message);
    }
}
