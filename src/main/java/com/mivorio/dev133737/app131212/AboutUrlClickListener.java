/*
 * Click handler that, when its view is tapped, passes the URL given at construction to the
 * About16624 object's openUrl.
 */
package com.mivorio.dev133737.app131212;

import android.view.View;

final class AboutUrlClickListener implements View.OnClickListener {

    final About16624 about;
    final String url;

    AboutUrlClickListener(About16624 about, String url) {
        this.about = about;
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        this.about.openUrl(this.url);
    }

}
