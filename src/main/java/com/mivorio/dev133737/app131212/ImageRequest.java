package com.mivorio.dev133737.app131212;

final class ImageRequest {

    final AsyncImageLoader loader;
    public String url;
    public DrawableCallback callback;

    private ImageRequest(AsyncImageLoader imageLoader) {
        this.loader = imageLoader;
    }

    /**
     * The byte argument is ignored; it only selects this constructor.
     */
    ImageRequest(AsyncImageLoader imageLoader, byte unused) {
        this(imageLoader);
    }

}
