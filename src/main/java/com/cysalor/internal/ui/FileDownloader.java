/*
 * Blocking HTTP GET that streams a response body into a file and reports success as a boolean
 * instead of throwing.
 */
package com.cysalor.internal.ui;

import androidx.annotation.WorkerThread;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FileDownloader {

    @WorkerThread
    public static boolean downloadFile(String urlS, String outdir) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlS);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // The connect and each read wait at most 5 seconds.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setUseCaches(false);
            connection.setDefaultUseCaches(false);
            final int responseCode = connection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                try (InputStream in = new BufferedInputStream(connection.getInputStream(), 8192);
                     OutputStream out = new FileOutputStream(outdir)) {
                    byte[] buff = new byte[1024];
                    int len;

                    while ((len = in.read(buff)) != -1) {
                        out.write(buff, 0, len);
                    }
                    out.flush();
                } catch (IOException e) {
                    // Deletes the partial file, so a failed copy leaves no truncated file behind.
                    new File(outdir).delete();
                    return false;
                }
            } else {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // Runs on every path, including the early returns inside the try.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
