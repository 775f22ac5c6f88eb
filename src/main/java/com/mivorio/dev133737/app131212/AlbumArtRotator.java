/*
 * Keeps a bitmap with its source size and works out the size of the box that bounds it after a
 * turn of rotation degrees. setBitmap records the source size and then calls recalculateSize, so
 * the scaled size follows each new bitmap.
 */
package com.mivorio.dev133737.app131212;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

public final class AlbumArtRotator {
    Bitmap bitmap;
    int originalHeight;
    int originalWidth;
    int scaledHeight;
    int scaledWidth;
    int rotation = 0;

    /**
     * A null bitmap leaves every size at 0.
     */
    public AlbumArtRotator() {
        setBitmap(null);
    }

    /**
     * Maps the unrotated rectangle through a turn about its centre and keeps the bounding box
     * size, so a 100x50 bitmap at rotation 90 gives 50x100; the translations move the box but
     * never change its size.
     */
    final void recalculateSize() {
        int w = this.originalWidth;
        int h = this.originalHeight;
        Matrix transform = new Matrix();
        transform.preTranslate(-(w / 2), -(h / 2));
        transform.postRotate(this.rotation);
        transform.postTranslate(w / 2, w / 2);
        RectF rotatedRect = new RectF(0.0f, 0.0f, originalWidth, originalHeight);
        transform.mapRect(rotatedRect);
        this.scaledWidth = (int) rotatedRect.width();
        this.scaledHeight = (int) rotatedRect.height();
    }

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (this.bitmap != null) {
            this.originalWidth = bitmap.getWidth();
            this.originalHeight = bitmap.getHeight();
            recalculateSize();
        }
    }
}
