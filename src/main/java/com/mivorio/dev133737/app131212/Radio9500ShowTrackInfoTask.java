/*
 * Removes DIALOG_GETTING_TRACK_INFO and clears the pending item and load task. It fills the track
 * info fields from the item's title and description with the other fields blank, resets the saved
 * scroll position to 0 and shows DIALOG_TRACK_INFO. It then logs an analytics event.
 */
package com.mivorio.dev133737.app131212;

final class Radio9500ShowTrackInfoTask implements Runnable {

    public Radio9500ShowTrackInfoTask(Radio9500 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    final Radio9500 radio;
    final AudioItem item;

    @Override
    public void run() {
        radio.removeDialog(Radio9500.DIALOG_GETTING_TRACK_INFO);
        radio.pendingTrackItem = null;
        radio.trackInfoLoadTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";

        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(Radio9500.DIALOG_TRACK_INFO);
        Analytics.trackEvent("Radio", "Show Track Info",
                "Error (AssetFileDescriptor)");
    }

}
