package com.mivorio.dev133737.app131212;

import android.widget.ScrollView;

/**
 * Runnable that can reset the scroll position of the Track Information dialog.
 */
final class Radio9500ScrollToLastTask implements Runnable {
    
    final Radio9500 radio;
    final ScrollView scrollView;

    public Radio9500ScrollToLastTask(Radio9500 radio, ScrollView scroller) {
        this.radio = radio;
        this.scrollView = scroller;
    }

    @Override
    public void run() {
        // Restores the saved vertical offset, with x always 0. ScrollView clamps an offset beyond
        // the content height.
        scrollView.scrollTo(0, radio.trackInfoScrollY);        
    }
    
}
