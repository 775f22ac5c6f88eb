/*
 * Playback lifecycle states: stopped, preparing, playing and paused.
 */
package com.mivorio.dev133737.app131212;

enum PlaybackState {
	Stopped,
	Preparing,
	Playing,
	Paused
}
