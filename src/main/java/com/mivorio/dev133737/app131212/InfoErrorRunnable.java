/*
 * Runs when track metadata cannot be loaded and mirrors InfoCallback with blank metadata. It
 * closes dialog 3, ends the pending load, fills the title and description from the item and opens
 * dialog 2.
 */
package com.mivorio.dev133737.app131212;

/**
 * Fallback that shows dialog 2 with only the title and source filled in. Artist, album, year and
 * Shoutcast text are always blank.
 */
final class InfoErrorRunnable implements Runnable {
    public InfoErrorRunnable(Radio1031 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    final Radio1031 radio;
    final AudioItem item;

    @Override
    public void run() {
        // Dialog 3 is removed and pendingTrackItem and infoTask are cleared first, so no load is
        // in progress when dialog 2 opens.
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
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
        // The analytics label marks this as the error path.
        Analytics.trackEvent("Radio", "Show Track Info",
                "Error (AssetFileDescriptor)");
    }

}
