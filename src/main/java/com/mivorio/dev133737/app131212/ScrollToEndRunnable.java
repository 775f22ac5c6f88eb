/*
 * Reapplies the track info dialog's stored vertical offset. RemoteInfoCallback sets that offset to
 * 0 before showing dialog 2, so a run after that returns the view to the top.
 */
package com.mivorio.dev133737.app131212;

import android.widget.ScrollView;

/**
 * Runnable that can reset the scroll position of the Track Information dialog.
 */
final class ScrollToEndRunnable implements Runnable {
    
    final Radio1031 radio;
    final ScrollView scrollView;

    public ScrollToEndRunnable(Radio1031 radio, ScrollView scroller) {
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
