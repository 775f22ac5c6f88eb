/*
 * Image cache that holds each bitmap through a SoftReference in a HashMap, so the garbage
 * collector may free bitmaps under memory pressure. A freed bitmap's key stays in the map, so
 * containsBitmap can be true while getBitmap returns null.
 */
package com.mivorio.dev133737.app131212;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class SoftImageCache implements ImageCache {

    private final HashMap cache = new HashMap();

    @Override
    public final Bitmap getBitmap(String cacheKey) {
        return (Bitmap) ((SoftReference) this.cache.get(cacheKey)).get();
    }

    @Override
    public final void putBitmap(String cacheKey, Bitmap bitmap) {
        this.cache.put(cacheKey, new SoftReference(bitmap));
    }

    @Override
    public final boolean containsBitmap(String cacheKey) {
        return this.cache.containsKey(cacheKey);
    }

}
