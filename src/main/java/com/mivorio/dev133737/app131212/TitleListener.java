package com.mivorio.dev133737.app131212;

final class TitleListener implements MetadataListener2 {
	final AudioService service;

	TitleListener(AudioService service) {
		this.service = service;
	}

	@Override
	public void onMetadataLoaded(MediaMetadata metadata) {
		// Empty metadata, or tags without a title, leave the item unchanged; onTrackInfoProcessed
		// runs either way.
		if(metadata != null && metadata != MediaMetadata.empty() && metadata.getTitle().length() > 0) {
			AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
			builder.title = metadata.getTitle();
			this.service.currentItem = builder.build();
			this.service.updateNotification(this.service.buildNotificationText());
			this.service.broadcastTrackChanged();
		}

		this.service.onTrackInfoProcessed();
	}
}
