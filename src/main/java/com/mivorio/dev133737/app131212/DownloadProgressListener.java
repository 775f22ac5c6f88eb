/*
 * Progress listener for one download URL. onBytesRead keeps a running byte total. onProgress
 * passes both the latest count and that total to the FileDownloader until cancelled is set, then
 * returns the flag to the caller.
 */
package com.mivorio.dev133737.app131212;

final class DownloadProgressListener implements ProgressListener {

    private long totalBytes;
    private String url;
    boolean cancelled;
    final FileDownloader downloader;

    DownloadProgressListener(FileDownloader downloader, String url) {
        this.downloader = downloader;
        this.url = url;
    }

    @Override
    public final boolean onProgress(long bytesRead) {
        if (!this.cancelled) {
            this.downloader.broadcastProgress(this.url, bytesRead, this.totalBytes);
        }
        return this.cancelled;
    }

    @Override
    public final void onBytesRead(long bytesRead) {
        this.totalBytes += bytesRead;
    }

}
