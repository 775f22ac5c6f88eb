/*
 * Runnable that scrolls the given ScrollView to the activity's saved trackInfoScrollY, with x
 * fixed at 0.
 */
package com.mivorio.dev133737.app131212;

import android.widget.ScrollView;

final class Radio9511ScrollToEnd implements Runnable {
    Radio9511ScrollToEnd(Radio9511 activity, ScrollView view) { radio = activity; this.view = view; }

    public void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio9511 radio;
    final ScrollView view;
}
