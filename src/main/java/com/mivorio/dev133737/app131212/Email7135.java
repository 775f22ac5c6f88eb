/*
 * Composes an email from three string resources through IntentHelper.sendEmail and logs it to
 * Analytics; its no-arg constructor and public runIntent(Context) fit the non-Activity path of
 * Dashboard_000.onItemClick.
 */
package com.mivorio.dev133737.app131212;

import android.content.Context;
import android.content.res.Resources;

public class Email7135
{	
	public void runIntent(Context context)
	{
        Resources r = context.getApplicationContext().getResources();
        
        String resEmail = r.getString(R.string.Email7135_address);
        String resSubject = r.getString(R.string.Email7135_subject);
        String resEmailText = r.getString(R.string.Email7135_text);
        
		IntentHelper.sendEmail(context, resEmail, resSubject, resEmailText);
		Analytics.trackEvent("Email", resEmail, resSubject);
		Analytics.trackAction("Email");
	}
}
