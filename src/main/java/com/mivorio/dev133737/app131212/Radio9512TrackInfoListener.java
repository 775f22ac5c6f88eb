/*
 * Shows loaded media metadata for one item in the track info dialog. First it removes the progress
 * dialog and clears the pending item. Artist, album and year come from the metadata, or are
 * blanked when it is null, while the title and description always come from the item. The scroll
 * is reset, the info task cleared, dialog 2 shown and an analytics event recorded.
 */
package com.mivorio.dev133737.app131212;

final class Radio9512TrackInfoListener implements MetadataListener2 {
    Radio9512TrackInfoListener(Radio9512 activity, AudioItem item) { radio = activity; this.item = item; }

    @Override public void onMetadataLoaded(MediaMetadata metadata) {
        // 3 is the progress dialog, 2 the track info dialog
        radio.removeDialog(3);
        radio.pendingItem = null;
        if (metadata != null) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoArtist = metadata.getArtist();
            radio.trackInfoAlbum = metadata.getAlbum();
            radio.trackInfoYear = metadata.getYear();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.infoTask = null;
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }

    final Radio9512 radio;
    final AudioItem item;
}
