/*
 * Runnable that asks the AudioService for metadata on its stored URL when run.
 */
package com.mivorio.dev133737.app131212;

final class SetTrackRunnable implements Runnable {
    final AudioService service;
    final String url;

    SetTrackRunnable(AudioService service, String url) {
      this.service = service;
      this.url = url;
    }

    @Override
    public void run() {
      this.service.requestMetadata(this.url);
    }
}
