package com.mivorio.dev133737.app131212;

/**
 * Fills the track info fields from loaded metadata, then shows dialog 2.
 */
final class RadioMetadataHandler31953 implements MetadataListener2 {
	@Override
	public void onMetadataLoaded(MediaMetadata data) {
		con.removeDialog(3);
		con.cancelInfoTask();
		con.trackInfoTitle = item.getTitle();
		// Null metadata still shows the dialog, but with empty artist, album and year.
		if (data != null) {
			con.trackInfoArtist = data.getArtist();
			con.trackInfoAlbum = data.getAlbum();
			con.trackInfoYear = data.getYear();
		} else {
			con.trackInfoArtist = "";
			con.trackInfoAlbum = "";
			con.trackInfoYear = "";
		}
		con.trackInfoShoutcast = "";
		con.trackInfoDescription = item.getDescription();
		con.showTrackInfo();
		con.showingTrackInfo = true;
		con.loadScrollPos();
		con.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
	}
	RadioMetadataHandler31953(Radio31953 con, AudioItem item) {
		this.con = con;
		this.item = item;
	}
	final Radio31953 con;
	final AudioItem item;
}
