/*
 * Fills the track info fields from stream server info for one item. It removes the progress dialog
 * and clears the pending item. Usable info appends the song title to the item title and builds a
 * status block of online state, listeners, peak, maximum and bitrate. Null or empty info leaves
 * just the item title. Artist, album and year are always blanked, the description comes from the
 * item, the scroll resets, the task is cleared and dialog 2 is shown.
 */
package com.mivorio.dev133737.app131212;

final class Radio9513StreamInfoListener implements StreamInfoCallback {
    Radio9513StreamInfoListener(Radio9513 activity, AudioItem item) { radio = activity; this.item = item; }

    @Override public void onStreamInfoReceived(StreamInfo info) {
        // 3 is the progress dialog, 2 the track info dialog
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        // This is a reference check, so only the shared StreamInfo.empty() instance is treated as
        // empty.
        if(info != null && info != StreamInfo.empty()) {
            String newLine = System.getProperty("line.separator");
            if(info.getSongTitle().length() > 0) {
                // For example, "Jazz" with song "Tune" gives "Jazz", two line separators, then
                // "Tune"; an empty song title leaves just "Jazz".
                radio.trackTitle = item.getTitle() + newLine + newLine + info.getSongTitle();
            } else {
                radio.trackTitle = item.getTitle();
            }
            // A nonzero status reads as online, and each following line comes from a formatted
            // string resource.
            radio.trackShoutcast =
                (info.getStatus() != 0
                    ? radio.getString(R.string.metadata_status_online)
                    : radio.getString(R.string.metadata_status_offline)) + newLine +
                radio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()) + newLine +
                radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + newLine +
                radio.getString(R.string.metadata_max_listeners, info.getMaxListeners()) + newLine +
                radio.getString(R.string.metadata_bitrate, info.getBitrate());
        } else {
            radio.trackTitle = item.getTitle();
            radio.trackShoutcast = "";
        }
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "7.html");
    }

    final Radio9513 radio;
    final AudioItem item;
}
