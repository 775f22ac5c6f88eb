/*
 * Two-valued enum, STREAM or DOWNLOAD_AND_PLAY, with no behaviour.
 */
package com.mivorio.dev133737.app131212;

enum PlayerType {
    STREAM,
    DOWNLOAD_AND_PLAY
}
