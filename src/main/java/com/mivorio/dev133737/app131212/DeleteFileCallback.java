/*
 * Handles the result of deleting a cached file for one URL: on success it marks the entry
 * uncached, resets its state to READY and broadcasts the deletion; on failure it broadcasts an
 * error message that names the file.
 */
package com.mivorio.dev133737.app131212;

final class DeleteFileCallback implements DeleteCallback {
    final AudioCacheService service;
    final String url;
    final String fileName;

    /**
     * url is the entry URL and fileName the file name used in messages.
     */
    DeleteFileCallback(AudioCacheService service, String url, String fileName) {
      this.service = service;
      this.url = url;
      this.fileName = fileName;
    }

    @Override
    public void onDeleteResult(boolean deleted) {
      if(deleted) {
        this.service.cache.setCached(this.url, false);
        this.service.cache.setState(this.url, CacheState.READY);
        this.service.broadcastDeleted(this.url, this.fileName);
      } else {
        this.service.broadcastErrorMessage(this.url, this.service.getString(R.string.unable_to_delete_file, this.fileName));
      }

    }
}
