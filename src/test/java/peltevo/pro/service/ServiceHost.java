/*
 * Test helpers that play Android's part. They write a configured account, start SipService with
 * Robolectric and pump its background looper, bind to it, and list broadcast actions. start must
 * come before serviceLooper and bind, because the service thread exists only while the service
 * runs.
 */
package peltevo.pro.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import peltevo.pro.Settings;

/**
 * Plays Android's part for the tests: starts and binds SipService and runs its thread.
 */
final class ServiceHost
{
	static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	/** The account and flags a configured phone has stored. */
	static void storeConfiguredPhone()
	{
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putBoolean(Settings.AUTO_START, true)
				.putBoolean(Settings.REGISTRATION_ENABLED, true)
				.putString(Settings.USER, "alice")
				.putString(Settings.PASSWORD, "secret")
				.putString(Settings.DOMAIN, "sip.example.org")
				.commit();
	}

	static ServiceController<SipService> start(Intent intent)
	{
		// Creates the service and delivers one start command with flags 0 and start id 1. It then
		// idles so that work the service posted to SipServiceThread runs before the caller
		// asserts.
		ServiceController<SipService> controller = Robolectric.buildService(SipService.class, intent).create().startCommand(0, 1);
		idle();
		return controller;
	}

	/** Runs what is due on the service's thread, then the main looper's broadcasts. */
	static void idle()
	{
		shadowOf(serviceLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Looper serviceLooper()
	{
		// Looks for the thread by name among all live threads. It throws AssertionError if the
		// service never started that thread or the thread has quit.
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			if (thread instanceof HandlerThread && thread.isAlive() && "SipServiceThread".equals(thread.getName()))
			{
				return ((HandlerThread) thread).getLooper();
			}
		}
		throw new AssertionError("SipServiceThread is not running");
	}

	static ISipService bind(SipService service)
	{
		return SipServiceStub.asInterface(service.onBind(new Intent(app(), SipService.class)));
	}

	static List<String> broadcasts()
	{
		List<String> actions = new ArrayList<String>();
		// Robolectric records every broadcast the app sent, in the order they were sent.
		for (Intent intent : shadowOf(app()).getBroadcastIntents())
		{
			actions.add(intent.getAction());
		}
		return actions;
	}
}
