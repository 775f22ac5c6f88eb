/*
 * Used when track details can't be loaded: it removes dialog 3, takes only title and description
 * from the item, sets artist, album, year and stream status to empty strings, opens dialog 2 and
 * records an analytics event.
 */
package com.mivorio.dev133737.app131212;

final class RadioErrorInfoRunnable31953 implements Runnable {
	public void run() {
		radio.removeDialog(3);
		radio.cancelInfoTask();
		radio.loadScrollPos();
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.showTrackInfo();
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
	RadioErrorInfoRunnable31953(Radio31953 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	final Radio31953 radio;
	final AudioItem item;
}
