/*
 * A single-method contract that returns, for a given Context, an array of module class names.
 */
package com.mivorio.dev133737.app131212;

import android.content.Context;

/**
 * Supplies the class names of the dashboard's modules, relative to the app package.
 */
public interface ClassNamesProvider
{
	String[] getClassNamesArray(Context context);
}
