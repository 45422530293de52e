/*
 * Throws InvalidStatusException for any status other than 200, so even 201 or 204 count as
 * invalid.
 */
package com.cysalor.internal.validation;

public final class StatusCodeChecker {
    public static void checkStatus(int httpStatus) throws com.cysalor.internal.exceptions.InvalidStatusException {
        if (httpStatus != java.net.HttpURLConnection.HTTP_OK) {
            throw new com.cysalor.internal.exceptions.InvalidStatusException();
        }
    }
}
