/*
 * Handles the result of a stream info request for a track. It closes progress dialog 3, builds the
 * info title and a multi-line statistics text from the received info, empties artist, album and
 * year, resets the scroll position and shows dialog 2.
 */
package com.mivorio.dev133737.app131212;

/**
 * Fills the track info dialog with the loaded stream statistics.
 */
final class Radio63396TrackInfoCallback implements StreamInfoCallback {
    final Radio63396 radio;
    final AudioItem item;

    Radio63396TrackInfoCallback(Radio63396 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStreamInfoReceived(StreamInfo info) {
        radio.removeDialog(3);
        radio.onTrackInfoLoadingFinished();
        // StreamInfo.empty() is compared by reference. Both null and that shared instance fall back
        // to the item title alone.
        if (info != null && info != StreamInfo.empty()) {
            // Lines are joined with the platform line separator; example: title Jazz FM and song
            // Blue give Jazz FM, a blank line, then Blue.
            String lineSeparator = System.getProperty("line.separator");
            // An empty song title leaves only the item title, with no blank line added.
            if (info.getSongTitle().length() > 0)
                radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
            else
                radio.trackInfoTitle = item.getTitle();
            // A non-zero status reads as online and zero as offline; the next four lines are
            // resource strings filled with current and unique listeners, peak, maximum and
            // bitrate, five lines in all with no separator after the last.
            radio.trackInfoShoutcast = new StringBuilder().append(info.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(radio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners())).append(lineSeparator)
                    .append(radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners())).append(lineSeparator)
                    .append(radio.getString(R.string.metadata_max_listeners, info.getMaxListeners())).append(lineSeparator)
                    .append(radio.getString(R.string.metadata_bitrate, info.getBitrate())).toString();
        } else {
            // Null or empty info still opens the dialog, showing the item title with no
            // statistics.
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.resetTrackInfoScroll();
        radio.showingTrackInfo = true;
        radio.clearTrackInfoTask();
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "7.html");
    }
}
