package com.prilavik.s23plus.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Picture helpers for the camera round trip.
 */
public class BitmapHelper {

    /**
     * Removes the picture this Uri names (a media row or a file), when there is one.
     */
    public static void deleteImageWithUriIfExists(Uri uri, Context context) {
        if (uri == null) {
            return;
        }
        // A file Uri is deleted on disk directly. Any other scheme, such as a media row, goes
        // through the content resolver.
        if ("file".equals(uri.getScheme())) {
            new File(uri.getPath()).delete();
        } else {
            context.getContentResolver().delete(uri, null, null);
        }
    }
}
