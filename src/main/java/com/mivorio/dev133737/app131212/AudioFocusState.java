/*
 * Three audio focus states: none without ducking, none with ducking allowed, and focused.
 */
package com.mivorio.dev133737.app131212;

enum AudioFocusState {
	NoFocusNoDuck,
	NoFocusCanDuck,
	Focused
}
