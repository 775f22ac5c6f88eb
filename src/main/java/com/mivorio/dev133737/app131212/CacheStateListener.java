/*
 * Receives the new cache state for a given URL.
 */
package com.mivorio.dev133737.app131212;

public interface CacheStateListener {
    void onStateChanged(String url, CacheState state);
}
