/*
 * Converts feed dates into one stored text form. parseDate tries a list of RSS and Atom patterns
 * and rewrites the first match as UTC "yyyy-MM-dd HH:mm:ss"; currentDate gives the current time in
 * the same form.
 */
package com.mivorio.dev133737.app131212;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Feed dates as stored: "yyyy-MM-dd HH:mm:ss" in UTC, which sorts by time as text.
 */
final class DateUtils
{
	static final String STORED_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String[] FEED_FORMATS = { "EEE, dd MMM yyyy HH:mm:ss Z", "EEE, dd MMM yyyy HH:mm:ss zzz", "dd MMM yyyy HH:mm:ss Z",
			"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd" };

	static SimpleDateFormat storedFormat()
	{
		// A new SimpleDateFormat is made on each call, since instances are not thread-safe and
		// none is shared here.
		SimpleDateFormat format = new SimpleDateFormat(STORED_FORMAT, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	static String currentDate()
	{
		return storedFormat().format(new Date());
	}

	/**
	 * An RFC 822 date (RSS) or an ISO 8601 one (Atom, RDF); one that can't be read is now.
	 */
	static String parseDate(final String feedDate)
	{
		for (String pattern : FEED_FORMATS)
		{
			try
			{
				SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
				// Patterns are tried in order and the first that parses wins.
				// "2003-06-10T09:00:00+02:00" fails the pattern with milliseconds, matches the
				// next one and is stored as "2003-06-10 07:00:00". A null feedDate throws at trim,
				// since only ParseException is caught.
				return storedFormat().format(format.parse(feedDate.trim()));
			}
			catch (ParseException e)
			{
			}
		}
		return currentDate();
	}
}
