/*
 * Two orders for stepping through a playlist; setPlaybackMode saves the chosen one by name under
 * PLAYLIST_MODE.
 */
package com.mivorio.dev133737.app131212;

public enum PlaylistMode {
    SEQUENTIAL,
    SHUFFLE
}
