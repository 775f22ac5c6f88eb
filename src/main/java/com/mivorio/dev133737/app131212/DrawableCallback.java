/*
 * Receives the drawable that AsyncImageLoader delivers later, once an image has loaded.
 */
package com.mivorio.dev133737.app131212;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
    void onDrawableLoaded(Drawable response);
}
