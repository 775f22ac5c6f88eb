/*
 * Turns received stream info into Radio9511's track-info fields. It removes dialog 3 and shows
 * dialog 2. A missing result keeps only the item title, and a real one adds the song title and a
 * block of station status lines.
 */
package com.mivorio.dev133737.app131212;

final class SecondMetadataCallback implements StreamInfoCallback {
    final Radio9511 radio;
    final AudioItem item;
    SecondMetadataCallback(Radio9511 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    @Override
    public final void onStreamInfoReceived(StreamInfo result) {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        // The result is compared to StreamInfo.empty() by identity with ==, so only that exact
        // instance takes this branch.
        if (result == null || result == StreamInfo.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            final String NL = System.getProperty("line.separator");
            if (result.getSongTitle().length() > 0) {
                // The song title follows a blank line. For item title Jazz FM and song Blue, the
                // text is Jazz FM, two separators, then Blue.
                radio.trackInfoTitle = item.getTitle() + NL + NL + result.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            StringBuilder shoutcastInfo = new StringBuilder();
            // A nonzero status reads as online and zero as offline. The five lines are joined with
            // the platform line separator, with none after the bitrate line.
            shoutcastInfo.append(result.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)).append(NL);
            shoutcastInfo.append(radio.getString(R.string.metadata_current_listeners, result.getCurrentListeners(), result.getUniqueListeners())).append(NL);
            shoutcastInfo.append(radio.getString(R.string.metadata_peak_listeners, result.getPeakListeners())).append(NL);
            shoutcastInfo.append(radio.getString(R.string.metadata_max_listeners, result.getMaxListeners())).append(NL);
            shoutcastInfo.append(radio.getString(R.string.metadata_bitrate, result.getBitrate()));
            radio.trackInfoShoutcast = shoutcastInfo.toString();
        }
        // On this path artist, album and year are always blanked, whichever branch ran above.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // Clearing the task before showing the dialog leaves no pending lookup behind the dialog.
        radio.trackInfoTask = null;
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "7.html");
    }
}
