/*
 * Stand-in for the maker's logging library, which is not served: each call writes one line
 * through android.util.Log.
 */
package com.voipswitch.util;

import android.util.Log;

public final class Logger
{
	private static final String TAG = "Logger";

	private Logger()
	{
	}

	public static void info(String message)
	{
		Log.i(TAG, message);
	}

	public static void debug(String message)
	{
		Log.d(TAG, message);
	}

	public static void warn(String message)
	{
		Log.w(TAG, message);
	}

	public static void error(String message)
	{
		Log.e(TAG, message);
	}

	public static void verbose(String message)
	{
		Log.v(TAG, message);
	}

	public static void logException(Throwable ex)
	{
		Log.e(TAG, String.valueOf(ex), ex);
	}
}
