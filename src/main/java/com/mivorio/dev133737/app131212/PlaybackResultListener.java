/*
 * Handles stream info results for AudioService. When a song title is present and differs from the
 * current one, it replaces the item's title, refreshes the notification and broadcasts the change,
 * then schedules the next request. When the info or title is missing, it falls back to a metadata
 * request on the current stream.
 */
package com.mivorio.dev133737.app131212;

final class PlaybackResultListener implements StreamInfoCallback {
	final AudioService service;

	PlaybackResultListener(AudioService service) {
		this.service = service;
	}

	@Override
	public void onStreamInfoReceived(StreamInfo info) {
		this.service.clearStreamInfoTask();
		if(info != null && info != StreamInfo.empty()) {
			String title = info.getSongTitle();
			if(title != null && !"".equals(title)) {
				if(this.service.currentItem == null || !title.equals(this.service.currentItem.getTitle())) {
					AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
					builder.title = title;
					this.service.currentItem = builder.build();
					this.service.updateNotification(this.service.buildNotificationText());
					this.service.broadcastTrackChanged();
				}

				// The mobile interval applies whenever mobile data is connected.
				long delay;
				if(NetworkUtils.isMobileDataConnected(this.service)) {
					delay = AudioService.STREAM_INFO_INTERVAL_MOBILE;
				} else {
					delay = AudioService.STREAM_INFO_INTERVAL;
				}

				// The next request uses the id of currentItem, which was either just rebuilt or
				// already carried this title.
				this.service.scheduleStreamInfoRequest(this.service.currentItem.getId(), delay);
				return;
			}
		}

		// No stream info available: fall back to reading the stream metadata
		if(this.service.currentStream != null) {
			this.service.requestMetadata(this.service.currentStream.getUri());
		}

	}
}
