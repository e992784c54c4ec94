/*
 * Reads the auto-start and registration flags and the stored account from the default
 * SharedPreferences. VippieApplication builds the one instance in onCreate and reads every setting
 * through it, while the tests write the same keys directly. A string that was never stored reads
 * null, so callers have to check it.
 */
package peltevo.pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's stored settings, over the default SharedPreferences. A flag that is not stored reads
 * false.
 */
public class Settings
{
	/**
	 * The keys are public so that code writing preferences uses exactly the strings these getters
	 * read.
	 */
	public static final String	AUTO_START = "auto_start";
	public static final String	REGISTRATION_ENABLED = "registration_enabled";
	public static final String	USER = "user";
	public static final String	PASSWORD = "password";
	public static final String	DOMAIN = "domain";

	private final SharedPreferences	preferences;

	Settings(Context context)
	{
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean isAutoStartEnabled()
	{
		return preferences.getBoolean(AUTO_START, false);
	}

	public boolean isRegistrationEnabled()
	{
		return preferences.getBoolean(REGISTRATION_ENABLED, false);
	}

	public String getUser()
	{
		return preferences.getString(USER, null);
	}

	public String getPassword()
	{
		return preferences.getString(PASSWORD, null);
	}

	public String getDomain()
	{
		return preferences.getString(DOMAIN, null);
	}
}
