/*
 * Runs the picker by hand inside Robolectric with native graphics, driven by system properties.
 * Matching JPEGs are sorted by name and added to the media store one by one. The run waits until
 * the grid has a child for each adapter item, then pauses and idles so decoded thumbnails are
 * drawn. After applying the taps it saves the window's drawing. It confirms and prints the result
 * code and JSON only when -Dpick names cells.
 */
package com.dratalin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.dratalin.utils.PermissionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: plays the host's part. It puts the JPEG files of -Dimages into the device's media
 * store, opens the picker with the extras -DuploadflowUrl, -Dmaxstr, -Dcolor and -DtypeAll, taps
 * the grid positions of -Dpick, writes the screen to target/image-choice.png, confirms and prints
 * what the picker returns. See README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageChoiceExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionUtils.storage);
        // Only names ending in .jpg or .jpeg, in any case, are taken; the folder defaults to the
        // working directory.
        File[] files = new File(System.getProperty("images", ".")).listFiles((dir, name) -> name.matches("(?i).*\\.jpe?g"));
        // Sorting fixes the insertion order from run to run.
        Arrays.sort(files);
        for (File file : files) {
            ImageChoiceActivityTest.addImage(file.getName(), Files.readAllBytes(file.toPath()));
        }
        // maxstr defaults to 9 and typeAll to true; an unset uploadflowUrl or color is passed as
        // null.
        Intent intent = new Intent(app, ImageChoiceActivity.class)
                .putExtra("uploadflowUrl", System.getProperty("uploadflowUrl"))
                .putExtra("maxstr", Integer.parseInt(System.getProperty("maxstr", "9")))
                .putExtra("typeAll", Boolean.parseBoolean(System.getProperty("typeAll", "true")))
                .putExtra("color", System.getProperty("color"));
        ImageChoiceActivity activity = Robolectric.buildActivity(ImageChoiceActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.gv_main);
        ImageChoiceActivityTest.await(() -> grid.getChildCount() == grid.getAdapter().getCount(), 10);
        // Gives the thumbnail pool time to decode, and the idle runs the posts that set the
        // thumbnails. The screenshot then shows every thumbnail decoded in that time instead of
        // its placeholder.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();

        // For example, "0, 2" taps cells 0 and 2 in that order after trimming; the default ""
        // yields one empty entry and no taps.
        String[] picks = System.getProperty("pick", "").split(",");
        for (String pick : picks) {
            if (!pick.isEmpty()) {
                ImageChoiceActivityTest.tap(activity, Integer.parseInt(pick.trim()));
            }
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/image-choice.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/image-choice.png");

        // The result is read only when the first entry names a cell.
        if (!picks[0].isEmpty()) {
            activity.findViewById(R.id.confirm).performClick();
            // Allows up to 600 s for compressing and uploading to a real server.
            ImageChoiceActivityTest.await(activity::isFinishing, 600);
            ShadowActivity shadow = shadowOf(activity);
            System.out.println("Result code: " + shadow.getResultCode());
            System.out.println("result: " + shadow.getResultIntent().getStringExtra("result"));
        }
    }
}
