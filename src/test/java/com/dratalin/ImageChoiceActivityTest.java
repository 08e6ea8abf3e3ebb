/*
 * Robolectric tests of ImageChoiceActivity. Each test seeds the media store with generated JPEGs,
 * then starts the activity with the extras maxstr, color, typeAll and uploadflowUrl and a chosen
 * storage permission state. It drives the grid by taps and reads the confirm label, the toasts and
 * the centre pixel of each cell's check mark. Confirming is followed by waiting for the activity
 * to finish and parsing its JSON result. Upload behaviour is checked against MockWebServer, whose
 * queued replies and recorded requests pair with the picks in order.
 */
package com.dratalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratalin.utils.BitmapUtils;
import com.dratalin.utils.PermissionUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics make decoding, drawing and JPEG compression produce real pixels, which the
 * thumbnail sizes, mark colours and file sizes below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageChoiceActivityTest {
    /** The colours of btn_check_light (unchecked) and btn_check_dark (checked). */
    private static final int LIGHT = 0xFFE0E0E0;
    private static final int DARK = 0xFF1E88E5;

    /** Puts an image into the device's media store, as a camera would. */
    public static void addImage(String name, byte[] jpeg) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Application app = RuntimeEnvironment.getApplication();
        // The JPEG bytes are written through the URI that the insert returns.
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            out.write(jpeg);
        }
    }

    /** Runs the main looper until done holds, for at most the given seconds. */
    public static void await(BooleanSupplier done, int seconds) throws InterruptedException {
        // The condition is checked before the deadline, so a condition that already holds never
        // times out. Each round idles the main looper, running the posts of background work, then
        // sleeps 10 ms.
        for (long end = System.currentTimeMillis() + seconds * 1000L; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Noisy JPEGs, which compress badly. */
    private static void addImages(int count, int width, int height) throws Exception {
        // Seeding with count makes the same call produce the same images on every run.
        Random random = new Random(count);
        int[] pixels = new int[width * height];
        for (int i = 0; i < count; i++) {
            for (int p = 0; p < pixels.length; p++) {
                // Opaque random colours; the noise keeps the JPEGs large, which the size limit
                // checked in the upload test needs.
                pixels[p] = 0xFF000000 | random.nextInt(0x1000000);
            }
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            addImage("IMG_" + i + ".jpg", jpeg.toByteArray());
        }
    }

    /**
     * With granted false the storage permission is left out, so the activity has to ask for it.
     * setup() takes the activity through create, start and resume, and the idle runs what was
     * posted meanwhile.
     */
    private static ImageChoiceActivity start(boolean granted, int maxstr, String color, boolean typeAll, String url) {
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            shadowOf(app).grantPermissions(PermissionUtils.storage);
        }
        Intent intent = new Intent(app, ImageChoiceActivity.class).putExtra("maxstr", maxstr)
                .putExtra("color", color).putExtra("typeAll", typeAll).putExtra("uploadflowUrl", url);
        ImageChoiceActivity activity = Robolectric.buildActivity(ImageChoiceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static void tap(Activity activity, int position) {
        GridView grid = activity.findViewById(R.id.gv_main);
        // The position also serves as the row id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The colour at the centre of the check mark of a grid cell. */
    private static int mark(Activity activity, int position) {
        GridView grid = activity.findViewById(R.id.gv_main);
        ImageView mark = grid.getChildAt(position).findViewById(R.id.cb_imageview);
        // Draws the mark into an offscreen bitmap of its size and samples the centre, where the
        // check drawable's colour shows.
        Bitmap bitmap = Bitmap.createBitmap(mark.getWidth(), mark.getHeight(), Bitmap.Config.ARGB_8888);
        mark.draw(new Canvas(bitmap));
        return bitmap.getPixel(mark.getWidth() / 2, mark.getHeight() / 2);
    }

    private static TextView label(Activity activity) {
        return activity.findViewById(R.id.confirm);
    }

    private static JSONObject confirm(Activity activity) throws Exception {
        label(activity).performClick();
        // Compression and upload finish asynchronously, so this allows up to 60 s for the activity
        // to finish.
        await(activity::isFinishing, 60);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return new JSONObject(shadow.getResultIntent().getStringExtra("result"));
    }

    @Test
    public void opensWithEveryDeviceImageAsThumbnail() throws Exception {
        addImages(3, 800, 600);
        ImageChoiceActivity activity = start(true, 5, null, true, "");
        GridView grid = activity.findViewById(R.id.gv_main);
        assertEquals(3, grid.getAdapter().getCount());
        // The label shows picked over maxstr, here 0 of 5.
        assertEquals("0/5 完成", label(activity).getText().toString());
        for (int i = 0; i < 3; i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.iv_imageView);
            // 800x600 sampled by 8 fits the 100dp thumbnail.
            await(() -> thumbnail.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 100, 10);
            // Unchecked marks without a color extra show LIGHT.
            assertEquals(LIGHT, mark(activity, i));
        }
    }

    @Test
    public void asksForStorageAndBuildsOrClosesOnTheAnswer() throws Exception {
        addImages(1, 40, 30);
        ImageChoiceActivity activity = start(false, 1, null, true, "");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        // The request must use code 100 and ask for the storage group.
        assertEquals(PermissionUtils.storage, request.requestedPermissions);
        // A granted answer builds the grid, here with one cell for the one image.
        activity.onRequestPermissionsResult(100, PermissionUtils.storage, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((GridView) activity.findViewById(R.id.gv_main)).getChildCount());
        assertFalse(activity.isFinishing());

        activity = start(false, 1, null, true, "");
        // A denied answer closes the picker.
        activity.onRequestPermissionsResult(100, PermissionUtils.storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void picksUpToMaxstrAndColoursTheLabelAndMarks() throws Exception {
        addImages(3, 40, 30);
        ImageChoiceActivity activity = start(true, 2, "#3366FF", true, "");
        tap(activity, 0);
        tap(activity, 2);
        assertEquals("2/2 完成", label(activity).getText().toString());
        // The color extra tints the label text and the checked marks.
        assertEquals(Color.parseColor("#3366FF"), label(activity).getCurrentTextColor());
        assertEquals(Color.parseColor("#3366FF"), mark(activity, 0));

        tap(activity, 1);
        // A tap beyond maxstr only shows a toast; the count and the tapped cell stay as they were.
        assertEquals("图片选择完成", ShadowToast.getTextOfLatestToast());
        assertEquals("2/2 完成", label(activity).getText().toString());
        // With a color extra, unchecked marks draw white rather than LIGHT.
        assertEquals(Color.WHITE, mark(activity, 1));

        tap(activity, 0);
        assertEquals("1/2 完成", label(activity).getText().toString());
        assertEquals(Color.WHITE, mark(activity, 0));

        activity = start(true, 2, null, true, "");
        tap(activity, 1);
        // Without a color extra, the label is red while something is picked and gray when nothing
        // is, and checked marks are DARK.
        assertEquals(Color.RED, label(activity).getCurrentTextColor());
        assertEquals(DARK, mark(activity, 1));
        tap(activity, 1);
        assertEquals(Color.GRAY, label(activity).getCurrentTextColor());
    }

    @Test
    public void confirmWithNothingPickedAsksForAPick() throws Exception {
        ImageChoiceActivity activity = start(true, 2, null, true, "");
        label(activity).performClick();
        // Confirming with no pick shows a toast and leaves the picker open.
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void confirmCompressesAndUploadsEachPickInOrder() throws Exception {
        addImages(2, 1200, 2000);
        try (MockWebServer server = new MockWebServer()) {
            // MockWebServer serves queued replies in order, so the first upload gets a.jpg.
            server.enqueue(new MockResponse().setBody("{\"ok\":\"http://images.test/a.jpg\"}"));
            server.enqueue(new MockResponse().setBody("{\"ok\":\"http://images.test/b.jpg\"}"));
            ImageChoiceActivity activity = start(true, 2, null, true, server.url("/upload").toString());
            tap(activity, 1);
            // Cell 1 is picked before cell 0; the urls and paths follow this pick order, not grid
            // order.
            tap(activity, 0);
            // A second confirm and a tap on a pick, while the first pass runs, change nothing.
            label(activity).performClick();
            tap(activity, 0);
            JSONObject result = confirm(activity);

            // With typeAll true the result carries the allimgjs and alllocalpath arrays.
            JSONArray urls = result.getJSONArray("allimgjs");
            assertEquals("http://images.test/a.jpg", urls.getString(0));
            assertEquals("http://images.test/b.jpg", urls.getString(1));
            JSONArray paths = result.getJSONArray("alllocalpath");
            assertEquals(2, paths.length());
            assertNotEquals(paths.getString(0), paths.getString(1));
            for (int i = 0; i < 2; i++) {
                // Each 1200x2000 source is sampled by 2; its noise makes a JPEG of 100% quality
                // larger than 600 KB.
                File file = new File(paths.getString(i));
                assertTrue(file.length() <= 600 * 1024);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);
                assertEquals("image/jpeg", options.outMimeType);
                assertEquals(600, options.outWidth);
                // 1200/2 and 2000/2 give 600x1000.
                assertEquals(1000, options.outHeight);
                // takeRequest returns requests in arrival order, so request i must carry file i in
                // its part named file.
                assertTrue(server.takeRequest().getBody().readUtf8().contains("name=\"file\"; filename=\"" + file.getName()));
            }
        }
    }

    @Test
    public void aFailedUploadGivesAnEmptyUrl() throws Exception {
        // Nine 1x1 images compress almost instantly.
        addImages(9, 1, 1);
        try (MockWebServer server = new MockWebServer()) {
            // A reply without an ok key yields an empty url.
            server.enqueue(new MockResponse().setBody("{\"error\":\"full\"}"));
            // typeAll false switches the result to the oneimgjs and onelocalpath arrays.
            ImageChoiceActivity activity = start(true, 1, null, false, server.url("/upload").toString());
            tap(activity, 0);
            JSONObject result = confirm(activity);
            assertEquals("[\"\"]", result.getJSONArray("oneimgjs").toString());
            assertTrue(new File(result.getJSONArray("onelocalpath").getString(0)).isFile());
        }
        // Tiny images compress within the same millisecond; each still keeps a copy of its own.
        ImageChoiceActivity activity = start(true, 9, null, true, "http://127.0.0.1:1/upload");
        for (int i = 0; i < 9; i++) {
            tap(activity, i);
        }
        JSONObject result = confirm(activity);
        assertEquals("", result.getJSONArray("allimgjs").getString(8));
        JSONArray paths = result.getJSONArray("alllocalpath");
        // Nine distinct paths: no copy overwrote another.
        assertEquals(9, IntStream.range(0, 9).mapToObj(paths::optString).distinct().count());
    }

    @Test
    public void backAndCancelClose() {
        ImageChoiceActivity activity = start(true, 1, null, true, "");
        activity.findViewById(R.id.back).performClick();
        // The back and cancel buttons each finish the activity.
        assertTrue(activity.isFinishing());
        activity = start(true, 1, null, true, "");
        activity.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sampleSizeIsTheSmallestPowerOfTwoThatFits() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 1080;
        options.outHeight = 1920;
        // An image already at the bound needs no sampling.
        assertEquals(1, BitmapUtils.calculateInSampleSize(options, 1080, 1920));
        options.outWidth = 4000;
        options.outHeight = 3000;
        // 4000x3000 halved is 2000x1500, still wider than 1080; quartered is 1000x750, which fits.
        assertEquals(4, BitmapUtils.calculateInSampleSize(options, 1080, 1920));
    }
}
