package com.mivorio.dev133737.app131212;

import android.graphics.Bitmap;

/**
 * AsyncImageLoader keys this by image URL and treats a null getBitmap as a miss.
 */
public interface ImageCache {

    Bitmap getBitmap(String cacheKey);

    void putBitmap(String cacheKey, Bitmap bitmap);

    boolean containsBitmap(String cacheKey);

}
