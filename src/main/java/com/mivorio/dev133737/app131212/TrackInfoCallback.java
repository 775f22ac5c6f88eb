/*
 * Once track metadata arrives, closes dialog 3, clears the pending request and fills the
 * activity's track fields from the item and the metadata, then shows dialog 2 and logs an
 * analytics event.
 */
package com.mivorio.dev133737.app131212;

final class TrackInfoCallback implements MetadataListener2 {
    final Radio9513 radio;
    final AudioItem item;

    TrackInfoCallback(Radio9513 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(MediaMetadata metaData) {
        this.radio.removeDialog(3);
        this.radio.pendingTrackInfoItem = null;
        this.radio.trackTitle = this.item.getTitle();
        // Null metadata sets artist, album and year to empty strings, so values from an earlier
        // track are never shown.
        if (metaData != null) {
            this.radio.trackArtist = metaData.getArtist();
            this.radio.trackAlbum = metaData.getAlbum();
            this.radio.trackYear = metaData.getYear();
        } else {
            this.radio.trackArtist = "";
            this.radio.trackAlbum = "";
            this.radio.trackYear = "";
        }
        this.radio.trackShoutcast = "";
        this.radio.trackDescription = this.item.getDescription();
        // The scroll position restarts at 0 for each newly shown track.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.trackInfoTask = null;
        this.radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
