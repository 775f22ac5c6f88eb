package com.mivorio.dev133737.app131212;

/**
 * Fills the track info fields of a Radio9500 from loaded metadata and shows dialog 2. The
 * Shoutcast text is always cleared here.
 */
final class Radio9500TrackInfoCallback implements MetadataListener2 {

    public Radio9500TrackInfoCallback(Radio9500 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    final Radio9500 radio;
    final AudioItem item;

    /**
     * Handle the loaded metadata.
     *
     * Updates the track info fields of the activity and displays the dialog.
     *
     * If the metadata is null, artist, album and year are left empty.
     *
     * @param metadata the loaded metadata, may be null
     */
    @Override
    public void onMetadataLoaded(MediaMetadata metadata) {
        // Dialog 3 is removed and loading is ended before any field is set, so dialog 2 always
        // opens from a finished state.
        radio.removeDialog(Radio9500.DIALOG_GETTING_TRACK_INFO);
        radio.pendingTrackItem = null;
        radio.trackInfoTitle = item.getTitle();

        if (metadata != null) {
            radio.trackInfoArtist = metadata.getArtist();
            radio.trackInfoAlbum = metadata.getAlbum();
            radio.trackInfoYear = metadata.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";

        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        // Set before showDialog(DIALOG_TRACK_INFO). The dismiss listeners set it back to false.
        radio.showingTrackInfo = true;
        radio.trackInfoLoadTask = null;
        radio.showDialog(Radio9500.DIALOG_TRACK_INFO);
        Analytics.trackEvent("Radio", "Show Track Info",
                "MediaMetadata");
    }

}
