package com.dratalin.utils;

import android.graphics.BitmapFactory;

public class BitmapUtils {

    /**
     * The smallest power of two that brings the image of options.outWidth x options.outHeight
     * within reqWidth x reqHeight; 1 when it already fits.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while (options.outWidth / inSampleSize > reqWidth || options.outHeight / inSampleSize > reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
