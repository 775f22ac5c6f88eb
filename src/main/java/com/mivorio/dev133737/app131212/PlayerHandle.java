/*
 * Holds one MediaPlayerWrapper reference, fixed once at construction.
 */
package com.mivorio.dev133737.app131212;

public final class PlayerHandle { final MediaPlayerWrapper player; public PlayerHandle( MediaPlayerWrapper mediaPlayerWrapper) { this.player = mediaPlayerWrapper; } }
