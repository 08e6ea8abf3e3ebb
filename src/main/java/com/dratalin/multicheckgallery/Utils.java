/*
 * Lists the media store's image file paths (the DATA column) newest first by DATE_ADDED, each as
 * an unchecked ImageModel. A null cursor gives an empty list.
 */
package com.dratalin.multicheckgallery;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;

import java.util.ArrayList;

public class Utils {

    /** Every image of the device's media store, newest first. */
    public static ArrayList<ImageModel> getImages(Context context) {
        ArrayList<ImageModel> images = new ArrayList<ImageModel>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 0 is DATA, the only column in the projection.
                images.add(new ImageModel(cursor.getString(0)));
            }
            cursor.close();
        }
        return images;
    }

    public static boolean hasHoneycomb() {
        // True on API level 11 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
