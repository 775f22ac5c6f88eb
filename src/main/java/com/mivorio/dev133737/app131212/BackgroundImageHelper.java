/*
 * Decodes a drawable at a reduced power-of-two size and puts it into an ImageView. init caches the
 * screen metrics once, and setImage falls back to the resources' own metrics when init was not
 * called.
 */
package com.mivorio.dev133737.app131212;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * Puts a background drawable into an ImageView from code, so the screen can drop it in
 * onDestroy. The bitmap is decoded with a sample size fitted to the screen.
 */
public final class BackgroundImageHelper
{
	private static DisplayMetrics metrics;

	public static void init(Context context)
	{
		metrics = context.getResources().getDisplayMetrics();
	}

	public static void setImage(ImageView view, Resources res, int drawableRes)
	{
		DisplayMetrics screen = metrics != null ? metrics : res.getDisplayMetrics();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, this decode only fills outWidth and outHeight and returns
		// no bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, drawableRes, options);
		int sampleSize = 1;
		// Doubles the sample size while halving again would still cover the screen in both
		// directions. For a 2000x3000 image on a 480x800 screen, size 1 passes (1000x1500) and
		// size 2 fails on height (500x750), so the image is decoded at 1000x1500.
		while(options.outWidth / (sampleSize * 2) >= screen.widthPixels && options.outHeight / (sampleSize * 2) >= screen.heightPixels)
			sampleSize *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		view.setImageBitmap(BitmapFactory.decodeResource(res, drawableRes, options));
	}
}
