/*
 * Runs after loading a track's metadata failed: closes the progress dialog, clears the info task
 * and shows the info dialog with only the item's title and description, the other fields emptied.
 */
package com.mivorio.dev133737.app131212;

/**
 * Shows the track info dialog without metadata after loading it failed.
 */
final class Radio63386TrackInfoErrorTask implements Runnable {
    final Radio63386 radio;
    final AudioItem item;

    Radio63386TrackInfoErrorTask(Radio63386 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.cancelInfoTask();
        radio.loadScrollPos();
        radio.trackTitle = item.getTitle();
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.showTrackInfo();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        // The event label marks the error path apart from the metadata path.
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
