/*
 * Runs on the loader handler's thread. It wraps the fetched bitmap in a BitmapDrawable and passes
 * it to the request's callback, skipping any request that has no callback.
 */
package com.mivorio.dev133737.app131212;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class ImageResultRunnable implements Runnable {

    final ImageLoadRunnable loadRunnable;

    final ImageRequest request;

    final Bitmap bitmap;

    ImageResultRunnable(ImageLoadRunnable loadTask, ImageRequest imgRequest, Bitmap bitmap) {
        this.loadRunnable = loadTask;
        this.request = imgRequest;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        if (this.request.callback != null) {
            this.request.callback.onDrawableLoaded(new BitmapDrawable(this.bitmap));
        }
    }

}
