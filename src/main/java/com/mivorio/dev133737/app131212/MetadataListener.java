/*
 * Receives a stream's current title and station name from IcyMetadataTask.
 */
package com.mivorio.dev133737.app131212;

public interface MetadataListener {
    void onMetadata(String title, String streamName);
}
