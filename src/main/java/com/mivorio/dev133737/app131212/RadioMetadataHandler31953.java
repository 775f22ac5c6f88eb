/*
 * Callback for loaded media metadata that removes dialog 3, stops the info task, sets title and
 * description from the item and artist, album and year from the metadata, then shows dialog 2 and
 * logs an event.
 */
package com.mivorio.dev133737.app131212;

final class RadioMetadataHandler31953 implements MetadataListener2 {
	@Override
	public void onMetadataLoaded(MediaMetadata data) {
		radio.removeDialog(3);
		radio.cancelInfoTask();
		radio.trackInfoTitle = item.getTitle();
		// When no metadata arrives, those three fields become empty strings, never null.
		if (data != null) {
			radio.trackInfoArtist = data.getArtist();
			radio.trackInfoAlbum = data.getAlbum();
			radio.trackInfoYear = data.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.showTrackInfo();
		radio.showingTrackInfo = true;
		radio.loadScrollPos();
		radio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
	}
	RadioMetadataHandler31953(Radio31953 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	final Radio31953 radio;
	final AudioItem item;
}
