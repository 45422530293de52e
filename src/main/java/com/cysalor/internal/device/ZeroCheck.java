/*
 * Tells whether exactly one of two integers is zero.
 */
package com.cysalor.internal.device;

public final class ZeroCheck {

    public static boolean isOneZero(final int first, final int second) {
        // XOR of the two zero tests: (0, 5) gives true, while (0, 0) and (3, 4) give false.
        return (first == 0) != (second == 0);
    }
}
