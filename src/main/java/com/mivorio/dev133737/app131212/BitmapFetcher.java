/*
 * Downloads an image from a URL and decodes it, returning null when the URL, the connection or the
 * decode fails.
 */
package com.mivorio.dev133737.app131212;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads and decodes an image; null when it can't.
 */
final class BitmapFetcher
{
	static Bitmap fetch(final String url)
	{
		try
		{
			InputStream in = new URL(url).openStream();
			try
			{
				// FlushedInputStream makes the decoder's skip calls cover their full count. The
				// stream is closed in finally whether or not decoding succeeds.
				return BitmapFactory.decodeStream(new FlushedInputStream(in));
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
