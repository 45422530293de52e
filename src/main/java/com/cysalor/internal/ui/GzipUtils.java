/*
 * Decompresses a gzip byte array in memory. It returns an empty array both for empty input and for
 * any read failure, so corrupt data and empty data look the same to the caller.
 */
package com.cysalor.internal.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public final class GzipUtils {
    public static byte[] gunzip(byte[] compressed) {
        if (compressed.length == 0) {
            return new byte[0];
        }

        try (ByteArrayInputStream bis = new ByteArrayInputStream(compressed);
             ByteArrayOutputStream bos = new ByteArrayOutputStream();
             GZIPInputStream gzip = new GZIPInputStream(bis)) {
            byte[] buffer = new byte[1024];
            int len;
            // Copies in 1 KB chunks until the end of the stream.
            while ((len = gzip.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } catch (IOException ex) {
            return new byte[0];
        }
    }
}
