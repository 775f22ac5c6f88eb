/*
 * Final subclass of AudioBase that adds nothing; all behaviour is inherited.
 */
package com.mivorio.dev133737.app131212;

public final class StreamPlaylistActivity extends AudioBase {
}
