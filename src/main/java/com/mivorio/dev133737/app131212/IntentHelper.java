/*
 * Static helpers that build a plain-text share intent about the app and start an email through a
 * chooser.
 */
package com.mivorio.dev133737.app131212;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Builds the app's share intent and composes an email through a chooser.
 */
public final class IntentHelper
{
	public static Intent createShareIntent(Activity activity)
	{
		String appName = activity.getString(R.string.app_name);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, appName);
		// The share text is the share_app_text string formatted with the app name and the package
		// name as its two arguments. The intent is returned, not started.
		intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_text, appName, activity.getPackageName()));
		return intent;
	}

	/**
	 * The chooser keeps a device without a mail app from failing.
	 */
	public static void sendEmail(Context context, String address, String subject, String text)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type narrows the chooser to mail apps. EXTRA_EMAIL takes an array, so
		// the single address is wrapped in one.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_email)));
	}
}
