/*
 * A single-method callback through which a requested station status, possibly the shared empty
 * instance, is passed back.
 */
package com.mivorio.dev133737.app131212;

/**
 * Receives a station's status; StreamInfo.empty() when it could not be read.
 */
public interface StreamInfoCallback {
    void onStreamInfoReceived(StreamInfo info);
}
