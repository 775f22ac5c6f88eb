/*
 * Loads bitmaps by URL off the calling thread and serves cached ones at once. loadDrawable returns
 * a drawable straight away when the cache holds a live bitmap for the URL. Otherwise it queues an
 * ImageRequest on the shared pending list and makes sure a worker thread running the single
 * ImageLoadRunnable is alive. That worker later hands the bitmap to the request's callback through
 * the handler.
 */
package com.mivorio.dev133737.app131212;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.util.ArrayList;

public class AsyncImageLoader {

    private static final String TAG = AsyncImageLoader.class.getName();
    final ImageCache cache;
    final ArrayList pending;
    /**
     * Created on the constructing thread, so results are posted back to that thread's looper;
     * create() must therefore run on a thread that has a Looper, such as the main thread.
     */
    final Handler handler = new Handler();
    private final ImageLoadRunnable loaderRunnable = new ImageLoadRunnable(this);
    private Thread loaderThread = new Thread(this.loaderRunnable);

    private AsyncImageLoader(ImageCache imageCache) {
        this.cache = imageCache;
        this.pending = new ArrayList();
    }

    public static AsyncImageLoader create() {
        return new AsyncImageLoader(new SoftImageCache());
    }

    public final Drawable loadDrawable(String imageUrl, DrawableCallback callback) {
        if (this.cache.containsBitmap(imageUrl)) {
            Bitmap bmp = this.cache.getBitmap(imageUrl);
            if (bmp != null) {
                return new BitmapDrawable(bmp);
            }
        }
        ImageRequest request = new ImageRequest(this);
        request.url = imageUrl;
        request.callback = callback;
        this.pending.add(request);
        // A Thread object can be started only once, so a terminated worker is replaced by a new
        // one; while a worker is running, the new request simply waits in the list for its loop.
        if (this.loaderThread.getState() == Thread.State.NEW) {
            this.loaderThread.start();
        } else if (this.loaderThread.getState() == Thread.State.TERMINATED) {
            this.loaderThread = new Thread(this.loaderRunnable);
            this.loaderThread.start();
        }
        // null tells the caller the drawable is not ready; if the fetch succeeds it arrives later
        // through the callback.
        return null;
    }
}
