/*
 * Turns a date stored by DateUtils back into a Date, and phrases the gap to another time as
 * relative text.
 */
package com.mivorio.dev133737.app131212;

import java.text.ParseException;
import java.util.Date;

/**
 * Reads a stored feed date back and says how long ago it was.
 */
final class DateHelper
{
	/** Null when the text is not a stored date. */
	static Date parseDate(final String stored)
	{
		try
		{
			// A fresh formatter is made per call and parses in UTC, matching how the stored text
			// was written.
			return stored == null ? null : DateUtils.storedFormat().parse(stored);
		}
		catch (ParseException e)
		{
			return null;
		}
	}

	static CharSequence formatRelative(final Date date, final Date now)
	{
		// Neither date may be null. The span is reported no finer than whole minutes.
		return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), android.text.format.DateUtils.MINUTE_IN_MILLIS);
	}
}
