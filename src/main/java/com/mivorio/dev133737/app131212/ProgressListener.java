/*
 * Both methods take byte counts as long, so sizes beyond the int range fit.
 */
package com.mivorio.dev133737.app131212;

/**
 * Follows a download: onBytesRead adds to the expected total, onProgress reports the bytes read
 * so far and returns true to stop.
 */
public interface ProgressListener {
    boolean onProgress(long bytesSoFar);

    void onBytesRead(long bytes);
}
