/*
 * Receives metadata for one item, fills the activity's track-info fields from it and replaces the
 * loading dialog with the track-info dialog.
 */
package com.mivorio.dev133737.app131212;

final class MediaMetadataCallback implements MetadataListener2 {
    final Radio9505 radio;
    final AudioItem item;
    MediaMetadataCallback(Radio9505 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    @Override
    public final void onMetadataLoaded(MediaMetadata result) {
        radio.removeDialog(Radio9505.LOADING_TRACK_INFO_DIALOG);
        radio.trackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result sets artist, album and year to empty strings rather than null.
        if (result != null) {
            radio.trackInfoArtist = result.getArtist();
            radio.trackInfoAlbum = result.getAlbum();
            radio.trackInfoYear = result.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // The scroll offset goes back to the top so the new dialog does not open at the previous
        // item's offset.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // With trackInfoTask nulled, a later cancel through CancelLoadListener finds no task to
        // cancel.
        radio.trackInfoTask = null;
        radio.showDialog(Radio9505.TRACK_INFO_DIALOG);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
