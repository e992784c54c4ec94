/*
 * Owns the single SipEngine as static state that the service and its binder share. Calls must come
 * in the order initialize, start, release. Calling initialize twice, or start or release before
 * it, throws SipCoreException. After release the engine is null, so getEngine callers fail until
 * initialize runs again.
 */
package peltevo.pro.service.core;

import android.content.Context;

import com.voipswitch.sip.SipEngine;

import peltevo.pro.service.SipService;

/**
 * Holds the SIP engine from initialize to release.
 */
public final class SipCore
{
	private static SipService	service;
	private static SipEngine	engine;

	private SipCore()
	{
	}

	public static void setService(SipService sipService)
	{
		service = sipService;
	}

	public static boolean isInitialized()
	{
		return engine != null;
	}

	public static SipEngine getEngine()
	{
		return engine;
	}

	public static void initialize() throws SipCoreException
	{
		if (engine != null)
		{
			throw new SipCoreException("SIP core already initialized");
		}
		engine = new SipEngine();
	}

	public static void start(Context context) throws SipCoreException
	{
		requireEngine().start(context);
	}

	public static void release() throws SipCoreException
	{
		requireEngine().stop();
		// Cleared after stop so that a later initialize is accepted.
		engine = null;
	}

	private static SipEngine requireEngine() throws SipCoreException
	{
		if (engine == null)
		{
			throw new SipCoreException("SIP core not initialized");
		}
		return engine;
	}
}
