/*
 * Connects a Facebook20406 screen's WebView to its progress indicator. The screen's showProgress
 * and loadedFlag fields are set as each page starts and finishes. Links outside http and https are
 * sent out of the view as ACTION_VIEW intents.
 */
package com.mivorio.dev133737.app131212;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the refresh spinner while a page loads. http(s) pages stay in the view; other schemes
 * (mailto:, tel:, market:) go to a viewer.
 */
final class WebViewClientImpl extends WebViewClient
{
	private final Facebook20406 facebook;

	WebViewClientImpl(Facebook20406 facebook)
	{
		this.facebook = facebook;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		facebook.showProgress = true;
		facebook.showProgressIndicator();
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		facebook.showProgress = false;
		// Only ever set to true here; nothing in this class resets it.
		facebook.loadedFlag = true;
		facebook.hideProgressIndicator();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Returning false lets the WebView load http and https pages itself. A tel: link instead
		// goes to startActivity, and returning true keeps the WebView from trying to load it.
		if(url.startsWith("http:") || url.startsWith("https:"))
			return false;
		facebook.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return true;
	}
}
