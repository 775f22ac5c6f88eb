/*
 * Click listener that passes its stored link to the About16624 instance's openUrl method; the
 * clicked view itself is not used.
 */
package com.mivorio.dev133737.app131212;

import android.view.View;

final class AboutLinkListener implements View.OnClickListener {
    final About16624 about;
    final String link;

    AboutLinkListener(About16624 about, String link) {
      this.about = about;
      this.link = link;
    }

    @Override
    public void onClick(View view) {
      this.about.openUrl(this.link);
    }
}
