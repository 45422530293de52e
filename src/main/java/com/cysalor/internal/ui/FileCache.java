/*
 * Manages a private "apv/" folder under the app's files dir, created lazily by ensureDir, and
 * deletes single files or every entry in it.
 */
package com.cysalor.internal.ui;

import android.content.Context;

import java.io.File;

public final class FileCache {
    /**
     * Public and static: set on the first ensureDir call and shared by the whole process.
     */
    public static String dirPath;


    public static void deleteFile(String delPath) {
        new File(delPath).delete();
    }

    public static void clearCache(Context context) {
        ensureDir(context);
        File dir = new File(dirPath);
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                new File(dir, child).delete();
            }
        }
    }
    public static void ensureDir(Context context) {
        if (dirPath == null) {
            dirPath = context.getFilesDir() + "/apv/";
            new File(dirPath).mkdirs();
        }
    }
}
