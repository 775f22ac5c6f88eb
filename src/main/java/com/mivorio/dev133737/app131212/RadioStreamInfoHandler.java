/*
 * Turns a stream status result into the track info dialog for one audio item. It closes dialog 3
 * and cancels the info task, then builds the title and status text from the result. It clears
 * artist, album and year, takes the description from the item and opens dialog 2.
 */
package com.mivorio.dev133737.app131212;

/**
 * Shows dialog 2 with stream status. A null or empty() result shows only the item's title and
 * details.
 */
final class RadioStreamInfoHandler implements StreamInfoCallback {
	@Override
	public void onStreamInfoReceived(StreamInfo info) {
		radio.removeDialog(3);
		radio.cancelInfoTask();
		// This uses ==, so only the very instance returned by empty() counts as empty.
		if ((info == null) || (info == StreamInfo.empty())) {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		} else {
			String newline = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				// A non-blank stream title goes below the item title, after one blank line.
				radio.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			// Any nonzero status reads as online.
			radio.trackInfoShoutcast =  (info.getStatus() != 0) ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline);
			// Each further line follows a line separator, so a full result gives five status
			// lines: online or offline, current and unique listeners, peak, max, bitrate.
			radio.trackInfoShoutcast += newline + radio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners());
			radio.trackInfoShoutcast += newline + radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners());
			radio.trackInfoShoutcast += newline + radio.getString(R.string.metadata_max_listeners, info.getMaxListeners());
			radio.trackInfoShoutcast += newline + radio.getString(R.string.metadata_bitrate, info.getBitrate());
		}
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		// Every trackInfo field is assigned before showTrackInfo, loadScrollPos and showDialog(2)
		// run, in that order, so they all read this result's text.
		radio.showTrackInfo();
		radio.showingTrackInfo = true;
		radio.loadScrollPos();
		radio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "7.html");
	}
	RadioStreamInfoHandler(Radio28355 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	final Radio28355 radio;
	final AudioItem item;
}
