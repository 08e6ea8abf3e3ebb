package com.dratalin.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /** The app's own folder for compressed copies, under its cache folder. */
    public static String getTempPath(Context context) {
        return new File(context.getCacheDir(), "images").getPath();
    }

    /** Creates the folder when missing and the file in it. */
    public static File createTmpFile(String folder, String fileName) throws IOException {
        File dir = new File(folder);
        dir.mkdirs();
        File file = new File(dir, fileName);
        file.createNewFile();
        return file;
    }

    /** Writes the bitmap as JPEG, stepping the quality down until it takes at most maxKb kilobytes. */
    public static void compressBmpToFile(Bitmap bitmap, File file, int maxKb) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxKb * 1024 && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        FileOutputStream fos = new FileOutputStream(file);
        try {
            out.writeTo(fos);
        } finally {
            fos.close();
        }
    }
}
