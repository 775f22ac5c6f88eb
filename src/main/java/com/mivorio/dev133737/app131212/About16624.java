/*
 * An activity whose openUrl hands a link to whichever app can view it, through an ACTION_VIEW
 * intent on the parsed URI.
 */
package com.mivorio.dev133737.app131212;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the links its listeners pass on.
 */
public class About16624 extends Activity
{
	void openUrl(String url)
	{
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
