/*
 * Unchecked exception with only the implicit no-argument constructor.
 */
package com.cysalor.internal.exceptions;

public final class UncheckedSdkException extends RuntimeException {
}
