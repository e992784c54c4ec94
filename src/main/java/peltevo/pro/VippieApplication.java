/*
 * Keeps the Application and its Settings in statics that onCreate sets, so every static method
 * here depends on Android having created the app first. register only asks Android to start
 * SipService. The account reaches the SIP engine later, through onServiceInitialized, and only
 * when all three account fields are present and registration is enabled.
 */
package peltevo.pro;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.voipswitch.util.Logger;

import peltevo.pro.service.SipService;
import peltevo.pro.service.core.SipCore;

/**
 * The app's Application, reachable statically once Android has created it.
 */
public class VippieApplication extends Application
{
	/**
	 * Null until onCreate runs, so a static call made before then throws NullPointerException.
	 */
	private static VippieApplication	instance;
	private static Settings				settings;
	private static boolean				startedOnBoot;

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		settings = new Settings(this);
	}

	public static Settings getSettings()
	{
		return settings;
	}

	/**
	 * True when an account (user, password and domain) is stored.
	 */
	public static boolean isConfigured()
	{
		return !TextUtils.isEmpty(settings.getUser()) && !TextUtils.isEmpty(settings.getPassword())
				&& !TextUtils.isEmpty(settings.getDomain());
	}

	public static boolean isRegistrationEnabled()
	{
		return settings.isRegistrationEnabled();
	}

	public static void setStartedOnBoot(boolean onBoot)
	{
		startedOnBoot = onBoot;
	}

	/**
	 * Starts SipService; its INIT hands the stored account to the SIP core.
	 */
	public static void register()
	{
		Logger.info("VippieApplication register, started on boot: " + startedOnBoot);
		instance.startService(new Intent(instance, SipService.class));
	}

	/**
	 * Called by SipService between SipCore.initialize and SipCore.start, so the account registers
	 * when the core starts.
	 */
	public static void onServiceInitialized()
	{
		if (isConfigured() && isRegistrationEnabled())
		{
			// SipCore.getEngine() is null outside initialize and release, so this call works only
			// inside that window. Port, transport and both flags are fixed here, and proxy is
			// always null.
			SipCore.getEngine().register(settings.getUser(), settings.getPassword(), settings.getDomain(), 5060, "udp", null, false, false);
		}
	}
}
