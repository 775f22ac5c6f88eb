/*
 * Runnable that calls the AudioService's update method when run.
 */
package com.mivorio.dev133737.app131212;

final class ServiceUpdateRunnable implements Runnable {
    final AudioService service;

    ServiceUpdateRunnable(AudioService service) {
      this.service = service;
    }

    @Override
    public void run() {
      this.service.update();
    }
}
