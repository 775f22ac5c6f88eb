package com.mivorio.dev133737.app131212;

/**
 * Declares nothing itself, so all behaviour comes from PlaylistActivityBase.
 */
public final class DownloadPlaylistActivity extends PlaylistActivityBase {
}
