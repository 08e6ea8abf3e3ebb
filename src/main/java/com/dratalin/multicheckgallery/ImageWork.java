/*
 * Loads grid thumbnails off the UI thread and keeps them in a memory cache. loadImage tags the
 * view with the path, then shows a cached bitmap at once or shows a placeholder and queues a
 * decode on the shared two-thread pool. The queued task waits while setPauseWork(true) holds. It
 * decodes a sampled copy, caches it and posts it to the main thread. There the bitmap is set only
 * if the view's tag still equals the path. The cache and the pause flag are shared by all tasks;
 * the flag is guarded by mPauseLock.
 */
package com.dratalin.multicheckgallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.dratalin.R;
import com.dratalin.utils.BitmapUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Loads the grid's thumbnails off the UI thread and keeps them in a memory cache. */
public class ImageWork {
    /** Shared by every grid, so that a picker opened again starts no new threads. */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    /**
     * Thumbnail bound in pixels, used as both the width and the height limit when choosing the
     * sample size.
     */
    private final int mImageSize;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The limit is an eighth of the heap ceiling in bytes, matching sizeOf, which counts bytes;
     * for example, a 256 MB ceiling allows 32 MB of thumbnails.
     */
    private final LruCache<String, Bitmap> mCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // For example, a 100x75 ARGB_8888 thumbnail counts as 30,000 bytes.
                    return value.getByteCount();
                }
            };
    private final Object mPauseLock = new Object();
    private boolean mPauseWork = false;

    public ImageWork(Context context) {
        mImageSize = context.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
    }

    /** Sets the thumbnail of path on imageView, unless the view is asked for another path first. */
    public void loadImage(final String path, final ImageView imageView) {
        // The tag is set before any early return, so the check on the main thread always compares
        // against the latest path asked of this view.
        imageView.setTag(path);
        Bitmap cached = mCache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Replaces whatever a recycled cell showed until the decode lands.
        imageView.setImageResource(R.drawable.empty_photo);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mPauseLock) {
                    while (mPauseWork) {
                        try {
                            mPauseLock.wait();
                        } catch (InterruptedException e) {
                            // An interrupted wait drops the task without decoding.
                            return;
                        }
                    }
                }
                // A cell rebound while its thumbnail was queued queues it again: decode it once.
                Bitmap bitmap = mCache.get(path);
                if (bitmap == null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    // With a bound of 100, an 800x600 file gives 8, since 800/4 is still over 100
                    // but 800/8 and 600/8 fit.
                    options.inSampleSize = BitmapUtils.calculateInSampleSize(options, mImageSize, mImageSize);
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(path, options);
                    if (bitmap == null) {
                        // An unreadable file caches nothing, and the view keeps the placeholder.
                        return;
                    }
                    mCache.put(path, bitmap);
                }
                final Bitmap thumbnail = bitmap;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A cell rebound to another path meanwhile keeps its newer image.
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(thumbnail);
                        }
                    }
                });
            }
        });
    }

    /** While paused, no thumbnail is decoded. */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseLock) {
            mPauseWork = pauseWork;
            if (!pauseWork) {
                // Only resuming wakes the waiting tasks; all of them recheck the flag.
                mPauseLock.notifyAll();
            }
        }
    }
}
