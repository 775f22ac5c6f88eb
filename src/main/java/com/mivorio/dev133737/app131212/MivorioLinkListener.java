/*
 * Click handler that asks the system to view a fixed web address, leaving it to whichever app
 * handles such links.
 */
package com.mivorio.dev133737.app131212;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the developer page that the About dialog links to.
 */
public class MivorioLinkListener implements View.OnClickListener
{
	static final String DEVELOPER_PAGE = "http://www.developer-profile.example/profile";
	private final Context context;

	public MivorioLinkListener(Context context)
	{
		this.context = context;
	}

	public void onClick(View v)
	{
		// startActivity throws ActivityNotFoundException when no app can handle the view intent,
		// and nothing here catches it.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DEVELOPER_PAGE)));
	}
}
