/*
 * Worker body for the AsyncImageLoader thread. It drains the shared pending list oldest first and
 * fetches each URL with BitmapFetcher unless the cache still holds a live bitmap. New bitmaps go
 * into the cache. It then posts an ImageResultRunnable to the loader's handler, so each callback
 * runs on that handler's thread.
 */
package com.mivorio.dev133737.app131212;

import android.graphics.Bitmap;

final class ImageLoadRunnable implements Runnable {

    final AsyncImageLoader loader;

    ImageLoadRunnable(AsyncImageLoader imageLoader) {
        this.loader = imageLoader;
    }

    @Override
    public final void run() {
        ImageRequest request;
        synchronized (this) {
            while (this.loader.pending.size() > 0) {
                request = (ImageRequest) this.loader.pending.remove(0);
                boolean bitmapExists = this.loader.cache.containsBitmap(request.url);
                // A key can remain after its bitmap has been dropped, so a null from getBitmap
                // also triggers a fresh fetch.
                if (!bitmapExists || this.loader.cache.getBitmap(request.url) == null) {
                    Bitmap bmp = BitmapFetcher.fetch(request.url);
                    // If the fetch fails, nothing is posted, so that request's callback is never
                    // called.
                    if (bmp != null) {
                        this.loader.cache.putBitmap(request.url, bmp);
                        this.loader.handler.post(new ImageResultRunnable(this, request, bmp));
                    }
                } else {
                    this.loader.handler.post(new ImageResultRunnable(this, request, this.loader.cache.getBitmap(request.url)));
                }
            }
        }
    }
}
