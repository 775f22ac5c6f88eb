/*
 * Runnable for the track info error path. It removes progress dialog 3, clears the pending item
 * and the info task, and fills the dialog with only the item's title and description. It then
 * resets the scroll to the top, shows dialog 2 and records an analytics error event.
 */
package com.mivorio.dev133737.app131212;

final class Radio9512TrackInfoFallback implements Runnable {
    Radio9512TrackInfoFallback(Radio9512 activity, AudioItem item) { radio = activity; this.item = item; }

    @Override public void run() {
        // 3 is the progress dialog, 2 the track info dialog
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.infoTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    final Radio9512 radio;
    final AudioItem item;
}
