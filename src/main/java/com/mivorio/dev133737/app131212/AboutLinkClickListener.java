/*
 * Click handler that, when its view is tapped, asks the About16624 object to open the link URL
 * given at construction.
 */
package com.mivorio.dev133737.app131212;

import android.view.View;

final class AboutLinkClickListener implements View.OnClickListener {

    final About16624 about;
    final String url;

    AboutLinkClickListener(About16624 aboutFile, String linkUrl) {
        about = aboutFile;
        url = linkUrl;
    }

    @Override
    public final void onClick(View view) {
        about.openUrl(url);
    }

}
