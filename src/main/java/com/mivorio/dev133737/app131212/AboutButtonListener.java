package com.mivorio.dev133737.app131212;

import android.view.View;

final class AboutButtonListener implements View.OnClickListener {
    final About16624 about;
    final String link;

    AboutButtonListener(About16624 about, String link) {
      this.about = about;
      this.link = link;
    }

    @Override
    public void onClick(View view) {
      // Forwards the stored link to openUrl; the view is ignored.
      this.about.openUrl(this.link);
    }
}
