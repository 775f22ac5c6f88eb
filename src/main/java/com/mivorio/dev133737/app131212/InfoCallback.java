/*
 * Metadata-loading callback. It copies the item's title and description and the metadata's artist,
 * album and year into the Radio1031 track info fields, then shows the info dialog and logs an
 * analytics event. InfoErrorRunnable does the same when loading fails, with the metadata fields
 * blank.
 */
package com.mivorio.dev133737.app131212;

/**
 * Fills the track info fields of a Radio1031 from loaded metadata and shows dialog 2. The
 * Shoutcast text is always cleared here.
 */
final class InfoCallback implements MetadataListener2 {
    final Radio1031 radio;
    final AudioItem item;

    public InfoCallback(Radio1031 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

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
        radio.removeDialog(3);
        // Clearing pendingTrackItem marks that no track info is awaited any more.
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
        // The scroll is reset so the dialog opens at the top for this track.
        radio.trackInfoScrollY = 0;
        // Set before showDialog(2). The dismiss listeners set it back to false.
        radio.showingTrackInfo = true;
        // The task that loaded this metadata is finished, so its reference is dropped before the
        // dialog appears.
        radio.infoTask = null;
        radio.showDialog(2);
        // The label "MediaMetadata" tells this path apart from the error fallback in analytics.
        Analytics.trackEvent("Radio", "Show Track Info",
                "MediaMetadata");
    }

}
