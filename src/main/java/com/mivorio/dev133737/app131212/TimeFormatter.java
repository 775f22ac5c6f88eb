/*
 * Converts a millisecond count into a clock string, adding an hour field only when there is at
 * least one hour.
 */
package com.mivorio.dev133737.app131212;

/**
 * Turns MediaPlayer milliseconds into "m:ss", or "h:mm:ss" past an hour.
 */
public final class TimeFormatter
{
	public static String format(int ms)
	{
		// Example: 3725000 ms gives 3725 s, so 1 h, 2 min, 5 s, which prints "1:02:05"; 65000 ms
		// prints "1:05". Integer division makes -1 print "0:00".
		int totalSeconds = ms / 1000;
		int hours = totalSeconds / 3600;
		int minutes = (totalSeconds / 60) % 60;
		int seconds = totalSeconds % 60;
		if(hours > 0)
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		return String.format("%d:%02d", minutes, seconds);
	}
}
