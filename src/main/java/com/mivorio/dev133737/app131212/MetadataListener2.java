/*
 * Receives the MediaMetadata once a load task finishes without being cancelled.
 */
package com.mivorio.dev133737.app131212;

public interface MetadataListener2 {
    void onMetadataLoaded(MediaMetadata metadata);
}
