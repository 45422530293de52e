/*
 * Checked request exception for server-side failures, with an optional message.
 */
package com.cysalor.internal.exceptions;

public final class ServerRequestException extends com.cysalor.internal.exceptions.RequestException {
    public ServerRequestException() {
    }

    public ServerRequestException(String message) {
        super(message);
    }
}
