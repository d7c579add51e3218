package com.prilavik.s23plus.utils;

import android.content.Context;

import java.io.File;

/**
 * Clears the app's cached files. Settings and database rows are reset by the caller.
 */
public class DataCleanUtils {

    /**
     * Deletes everything under the internal and the external cache directories.
     */
    public static void cleanApplicationData(Context context) {
        deleteContents(context.getCacheDir());
        // getExternalCacheDir can be null when external storage is unavailable; deleteContents
        // then returns at once.
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        // listFiles gives null on an I/O error.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Children go first, since File.delete removes only empty directories.
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
