package com.mivorio.dev133737.app131212;

/**
 * Shows dialog 2 with stream status. A null or empty() result shows only the item's title and
 * details.
 */
final class RadioStreamInfoHandler63386 implements StreamInfoCallback {
	@Override
	public void onStreamInfoReceived(StreamInfo info) {
		con.removeDialog(3);
		con.cancelInfoTask();
		// This uses ==, so only the very instance returned by empty() counts as empty.
		if ((info == null) || (info == StreamInfo.empty())) {
			con.trackTitle = item.getTitle();
			con.trackShoutcast = "";
		} else {
			String newline = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				// A non-blank stream title goes below the item title, after one blank line.
				con.trackTitle = item.getTitle() + newline + newline + info.getSongTitle();
			} else {
				con.trackTitle = item.getTitle();
			}
			// Any nonzero status reads as online.
			con.trackShoutcast =  (info.getStatus() != 0) ? con.getString(R.string.metadata_status_online) : con.getString(R.string.metadata_status_offline);
			con.trackShoutcast += newline + con.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners());
			con.trackShoutcast += newline + con.getString(R.string.metadata_peak_listeners, info.getPeakListeners());
			con.trackShoutcast += newline + con.getString(R.string.metadata_max_listeners, info.getMaxListeners());
			con.trackShoutcast += newline + con.getString(R.string.metadata_bitrate, info.getBitrate());
		}
		con.trackArtist = "";
		con.trackAlbum = "";
		con.trackYear = "";
		con.trackInfoDescription = item.getDescription();
		con.showTrackInfo();
		con.showingTrackInfo = true;
		con.loadScrollPos();
		con.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "7.html");
	}
	RadioStreamInfoHandler63386(Radio63386 con, AudioItem item) {
		this.con = con;
		this.item = item;
	}
	final Radio63386 con;
	final AudioItem item;
}
