/*
 * Handles a failed metadata load: it clears the pending request and closes dialog 3, then still
 * shows dialog 2 with the item's title and description and with empty artist, album, year and
 * shoutcast fields.
 */
package com.mivorio.dev133737.app131212;

final class TrackInfoErrorTask2 implements Runnable {
    final Radio9513 radio;
    final AudioItem item;

    TrackInfoErrorTask2(Radio9513 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.pendingTrackInfoItem = null;
        this.radio.trackInfoTask = null;
        this.radio.trackTitle = this.item.getTitle();
        this.radio.trackArtist = "";
        this.radio.trackAlbum = "";
        this.radio.trackYear = "";
        this.radio.trackShoutcast = "";
        this.radio.trackDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        // This analytics label sets the error path apart from the metadata path.
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
