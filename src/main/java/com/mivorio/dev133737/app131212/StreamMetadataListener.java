/*
 * Processes metadata from the current stream and schedules the next metadata poll. A usable stream
 * title (not empty and not "unspecified") updates the current item when it differs and counts as
 * found. Otherwise a usable fallback title may update the item, the retry count grows and the
 * capped retry delay is used. Polling continues while the retry count stays below the limit for
 * the current network, and onMetadataProcessed runs in every case.
 */
package com.mivorio.dev133737.app131212;

final class StreamMetadataListener implements MetadataListener {
    final AudioService service;

    StreamMetadataListener(AudioService service) {
      this.service = service;
    }

    @Override
    public void onMetadata(String streamTitle, String fallbackTitle) {
      boolean mobile = NetworkUtils.isMobileDataConnected(this.service);
      long interval;
      if(mobile) {
        interval = AudioService.METADATA_INTERVAL_MOBILE;
      } else {
        interval = AudioService.METADATA_INTERVAL;
      }

      // Poll at most every 10 seconds
      long delay = interval;
      if(interval < 10000L) {
        delay = 10000L;
      }

      if(streamTitle != null && !"".equals(streamTitle) && !"unspecified".equalsIgnoreCase(streamTitle)) {
        if(this.service.currentItem == null || !streamTitle.equals(this.service.currentItem.getTitle())) {
          AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
          builder.title = streamTitle;
          this.service.currentItem = builder.build();
          this.service.updateNotification(this.service.buildNotificationText());
          this.service.broadcastTrackChanged();
        }

        this.service.onMetadataFound();
      } else {
        if(fallbackTitle != null && !"".equals(fallbackTitle) && !"unspecified".equalsIgnoreCase(fallbackTitle) && (this.service.currentItem == null || !fallbackTitle.equals(this.service.currentItem.getTitle()))) {
          AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
          builder.title = fallbackTitle;
          this.service.currentItem = builder.build();
          this.service.updateNotification(this.service.buildNotificationText());
          this.service.broadcastTrackChanged();
        }

        // Only this branch increments the retry count; the found branch leaves it as it is here.
        ++this.service.metadataRetryCount;
        long retryInterval;
        if(mobile) {
          retryInterval = AudioService.METADATA_RETRY_INTERVAL_MOBILE;
        } else {
          retryInterval = AudioService.METADATA_RETRY_INTERVAL;
        }

        // Retry at least once a minute
        long retryDelay = retryInterval;
        if(retryInterval > 60000L) {
          retryDelay = 60000L;
        }

        // For example, a retry interval of 90000 ms is capped to 60000 and replaces the delay
        // computed above.
        delay = retryDelay;
      }

      this.service.clearMetadataTask();
      int maxRetries;
      if(mobile) {
        maxRetries = AudioService.MAX_METADATA_RETRIES_MOBILE;
      } else {
        maxRetries = AudioService.MAX_METADATA_RETRIES;
      }

      // Once the count reaches the limit, no request is scheduled and polling stops.
      if(this.service.metadataRetryCount < maxRetries) {
        this.service.scheduleMetadataRequest(this.service.currentItem.getId(), delay);
      }

      this.service.onMetadataProcessed();
    }
}
