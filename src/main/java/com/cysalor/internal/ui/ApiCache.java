/*
 * Downloads URLs into randomly named files in a private cache folder under the app's files dir,
 * and can empty that folder. The folder path is built once and kept in a static field, so the
 * first Context passed fixes it for the process; every public entry point calls ensureCacheDir
 * first.
 */
package com.cysalor.internal.ui;

import android.content.Context;

import com.cysalor.internal.device.HashUtils;
import com.cysalor.internal.device.RandomStrings;

import java.io.File;

public class ApiCache {
    private static String cacheDir;

    public static String downloadToCache(Context context, String url) {
        ensureCacheDir(context);

        // The name is 12 random lowercase characters; on success this path is returned, and on
        // failure the result is null.
        String to = cacheDir + RandomStrings.randomLowercase(12);
        if (FileDownloader.downloadFile(url, to)) {
            return to;
        }
        return null;
    }


    public static void deleteFile(String file) {
        new File(file).delete();
    }

    public static void clearCache(Context context) {
        ensureCacheDir(context);
        File dir = new File(cacheDir);
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                new File(dir, child).delete();
            }
        }
    }

    private static void ensureCacheDir(Context context) {
        if (cacheDir == null) {
            // The folder name is a hash of this class's canonical name, or the given fallback
            // string, followed by "api/".
            cacheDir = context.getFilesDir() + "/" + HashUtils.md5OrDefault(ApiCache.class.getCanonicalName(), "gvkec5jpxmeJRwK") + "api/";
            new File(cacheDir).mkdirs();
        }
    }
}
