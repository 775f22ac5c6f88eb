package com.mivorio.dev133737.app131212;

import android.view.View;

/**
 * Click handler that passes the URL given at construction to about.openUrl.
 */
final class LinkClickListener implements View.OnClickListener {

    final About16624 about;
    final String url;

    LinkClickListener(About16624 about, String url) {
        this.about = about;
        this.url = url;
    }

    @Override
    public final void onClick(View v) {
        about.openUrl(this.url);
    }
}
