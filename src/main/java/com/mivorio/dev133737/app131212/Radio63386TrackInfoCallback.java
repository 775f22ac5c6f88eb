/*
 * Runs when the metadata load for a track finishes: closes the progress dialog 3, clears the info
 * task, copies the item's title and description and the metadata's artist, album and year into the
 * activity, and shows dialog 2.
 */
package com.mivorio.dev133737.app131212;

/**
 * Fills the track info dialog with the loaded metadata.
 */
final class Radio63386TrackInfoCallback implements MetadataListener2 {
    final Radio63386 radio;
    final AudioItem item;


    Radio63386TrackInfoCallback(Radio63386 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(MediaMetadata _metadata) {
        radio.removeDialog(3);
        radio.cancelInfoTask();
        radio.trackTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year left empty.
        if (_metadata != null) {
            radio.trackArtist = _metadata.getArtist();
            radio.trackAlbum = _metadata.getAlbum();
            radio.trackYear = _metadata.getYear();
        } else {
            radio.trackArtist = "";
            radio.trackAlbum = "";
            radio.trackYear = "";
        }
        radio.trackShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.showTrackInfo();
        radio.showingTrackInfo = true;
        radio.loadScrollPos();
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
