/*
 * Queued image job holding the URL to fetch and the callback that receives the result.
 */
package com.mivorio.dev133737.app131212;

final class ImageRequest {

    final AsyncImageLoader loader;
    public String url;
    public DrawableCallback callback;

    ImageRequest(AsyncImageLoader imageLoader) {
        this.loader = imageLoader;
    }
}
