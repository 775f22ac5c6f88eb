/*
 * When a WebView starts a download, opens the link with ACTION_VIEW from the Facebook20406
 * activity, leaving the download to whatever app handles the URL.
 */
package com.mivorio.dev133737.app131212;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Hands a download link to a viewer.
 */
final class DownloadListenerImpl implements DownloadListener
{
	private final Facebook20406 facebook;

	DownloadListenerImpl(Facebook20406 facebook)
	{
		this.facebook = facebook;
	}

	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
	{
		// Only the URL is used; the MIME type, size and other arguments are ignored.
		facebook.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
