/*
 * Receives a delete outcome; DeleteFileTask calls it on the main thread with the result of
 * File.delete.
 */
package com.mivorio.dev133737.app131212;

/**
 * Told whether a cached file was deleted.
 */
interface DeleteCallback {
    void onDeleteResult(boolean deleted);
}
