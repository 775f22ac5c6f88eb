/*
 * Shows the track-info dialog with only the item's title and description after a lookup fails. It
 * first removes the loading dialog and clears the pending task and item, blanks the other fields
 * and resets the scroll to the top.
 */
package com.mivorio.dev133737.app131212;

final class TrackInfoErrorTask implements Runnable {
    final Radio9505 radio;
    final AudioItem item;
    TrackInfoErrorTask(Radio9505 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    @Override
    public final void run() {
        radio.removeDialog(Radio9505.LOADING_TRACK_INFO_DIALOG);
        radio.trackInfoItem = null;
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(Radio9505.TRACK_INFO_DIALOG);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
