/*
 * Shows the given text as a short toast with the RssService as context; Toast.makeText needs a
 * thread with a Looper, such as the main thread.
 */
package com.mivorio.dev133737.app131212;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
    final RssService service;
    String text;

    public ToastRunnable(RssService rssService, String text) {
        this.service = rssService;
        this.text = text;
    }

    @Override
    public final void run() {
        Toast.makeText(this.service, this.text, Toast.LENGTH_SHORT).show();
    }
}
