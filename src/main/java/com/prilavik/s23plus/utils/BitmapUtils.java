package com.prilavik.s23plus.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtils {

    /**
     * A copy of the bitmap scaled by the given factors (0.5f, 0.5f gives half the width and height).
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, float scaleX, float scaleY) {
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        // The whole source rectangle is used, and the true flag filters the pixels so the scaled
        // copy is smoothed.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
