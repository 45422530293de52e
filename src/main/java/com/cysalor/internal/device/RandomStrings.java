/*
 * Builds a string of the requested length from random lowercase ASCII letters; a length of zero or
 * less yields "".
 */
package com.cysalor.internal.device;

import java.util.Random;

public final class RandomStrings {

    public static String randomLowercase(final int length) {
        final Random rnd = new Random();
        final StringBuilder random = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // nextInt(26) gives 0..25, and adding 0x61 ('a') maps that range onto 'a'..'z'; for
            // example, 2 becomes 'c'.
            final int randomLetterNumber = rnd.nextInt(26) + 0x61;
            random.append((char) randomLetterNumber);
        }
        return random.toString();
    }

}
