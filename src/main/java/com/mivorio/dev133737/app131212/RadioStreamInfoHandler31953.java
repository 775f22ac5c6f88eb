package com.mivorio.dev133737.app131212;

/**
 * Shows dialog 2 with stream status. A null or empty() result shows only the item's title and
 * details.
 */
final class RadioStreamInfoHandler31953 implements StreamInfoCallback {
	@Override
	public void onStreamInfoReceived(StreamInfo info) {
		con.removeDialog(3);
		con.cancelInfoTask();
		// This uses ==, so only the very instance returned by empty() counts as empty.
		if ((info == null) || (info == StreamInfo.empty())) {
			con.trackInfoTitle = item.getTitle();
			con.trackInfoShoutcast = "";
		} else {
			String newline = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				// A non-blank stream title goes below the item title, after one blank line.
				con.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			} else {
				con.trackInfoTitle = item.getTitle();
			}
			// Any nonzero status reads as online.
			con.trackInfoShoutcast =  (info.getStatus() != 0) ? con.getString(R.string.metadata_status_online) : con.getString(R.string.metadata_status_offline);
			con.trackInfoShoutcast += newline + con.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners());
			con.trackInfoShoutcast += newline + con.getString(R.string.metadata_peak_listeners, info.getPeakListeners());
			con.trackInfoShoutcast += newline + con.getString(R.string.metadata_max_listeners, info.getMaxListeners());
			con.trackInfoShoutcast += newline + con.getString(R.string.metadata_bitrate, info.getBitrate());
		}
		con.trackInfoArtist = "";
		con.trackInfoAlbum = "";
		con.trackInfoYear = "";
		con.trackInfoDescription = item.getDescription();
		con.showTrackInfo();
		con.showingTrackInfo = true;
		con.loadScrollPos();
		con.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "7.html");
	}
	RadioStreamInfoHandler31953(Radio31953 con, AudioItem item) {
		this.con = con;
		this.item = item;
	}
	final Radio31953 con;
	final AudioItem item;
}
