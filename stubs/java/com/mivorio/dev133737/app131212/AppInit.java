package com.mivorio.dev133737.app131212;

/**
 * Stand-in for the analytics SDK's one-time set-up, which can't be had here: it does nothing.
 */
public final class AppInit
{
	public static void ensure()
	{
	}
}
