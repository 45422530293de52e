/*
 * Hashes a string's default-charset bytes with MD5 and returns lowercase hex, or the caller's
 * fallback when no MD5 provider exists.
 */
package com.cysalor.internal.device;

import androidx.annotation.NonNull;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {
    public static String md5OrDefault(
            @NonNull String input,
            @NonNull String fallback) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input.getBytes());
            byte[] hashBytes = digest.digest();
            StringBuilder hashBuilder = new StringBuilder();
            // b & 0xFF turns a negative byte such as -1 into 255 rather than ffffffff. toHexString
            // drops leading zeros, so 0x0A gives "a" and is padded to "0a", keeping the result at
            // 32 characters.
            for (byte b : hashBytes) {
                StringBuilder hex =
                        new StringBuilder(Integer.toHexString(b & 0xFF));
                while (hex.length() < 2) {
                    hex.insert(0, "0");
                }
                hashBuilder.append(hex);
            }
            return hashBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            return fallback;
        }
    }
}
