package com.mivorio.dev133737.app131212;

/**
 * Error path: shows dialog 2 with only the item's title and details. Every other field is blank.
 */
final class RadioErrorInfoRunnable31953 implements Runnable {
	public void run() {
		con.removeDialog(3);
		con.cancelInfoTask();
		con.loadScrollPos();
		con.trackInfoTitle = item.getTitle();
		con.trackInfoArtist = "";
		con.trackInfoAlbum = "";
		con.trackInfoYear = "";
		con.trackInfoShoutcast = "";
		con.trackInfoDescription = item.getDescription();
		con.showTrackInfo();
		con.showingTrackInfo = true;
		con.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
	RadioErrorInfoRunnable31953(Radio31953 con, AudioItem item) {
		this.con = con;
		this.item = item;
	}
	final Radio31953 con;
	final AudioItem item;
}
