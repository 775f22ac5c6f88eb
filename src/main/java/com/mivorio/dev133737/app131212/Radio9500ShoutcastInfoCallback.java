package com.mivorio.dev133737.app131212;

final class Radio9500ShoutcastInfoCallback implements StreamInfoCallback {
    final Radio9500 radio;
    final AudioItem item;

    Radio9500ShoutcastInfoCallback(Radio9500 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Handle the call back from the external information service.
     *
     * Update the dialog with the supplied information.
     *
     * @param info retrieved information for this station. It may be null or
     *            the empty place holder.
     */
    @Override
    public void onStreamInfoReceived(StreamInfo info) {
        radio.removeDialog(Radio9500.DIALOG_GETTING_TRACK_INFO);
        radio.pendingTrackItem = null;

        // Null and the empty() placeholder both fall back to the plain title with no Shoutcast
        // text. The placeholder check compares references.
        if (info != null && info != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // The song title goes under the title after a blank line, for example "Title" + sep
            // + sep + "Song", as in the sibling screens.
            if (info.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
                        + info.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // A non-zero status reads as online and zero as offline. The five lines are joined
            // with the platform line separator.
            radio.trackInfoShoutcast = (info.getStatus() != 0 ? radio.getString(R.string.metadata_status_online)
                    : radio.getString(R.string.metadata_status_offline))
                    + lineSeparator
                    + radio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(),
                            info.getUniqueListeners())
                    + lineSeparator
                    + radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners())
                    + lineSeparator
                    + radio.getString(R.string.metadata_max_listeners, info.getMaxListeners())
                    + lineSeparator
                    + radio.getString(R.string.metadata_bitrate, info.getBitrate());
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Artist, album and year are always blank in this path.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";

        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoLoadTask = null;
        radio.showDialog(Radio9500.DIALOG_TRACK_INFO);
        Analytics.trackEvent("Radio", "Show Track Info",
        "7.html");
    }

}
