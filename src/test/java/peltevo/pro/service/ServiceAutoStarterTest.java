/*
 * Checks that a BOOT_COMPLETED broadcast starts SipService only when auto-start, a user and
 * registration are all stored. It also checks that the started service registers the stored
 * account.
 */
package peltevo.pro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static peltevo.pro.service.ServiceHost.app;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import peltevo.pro.Settings;

@RunWith(RobolectricTestRunner.class)
public class ServiceAutoStarterTest
{
	private ServiceController<SipService> controller;

	/**
	 * Destroying the service releases SipCore's static engine. Without this, the engine would stay
	 * initialized into the next test.
	 */
	@After
	public void destroy()
	{
		if (controller != null)
		{
			controller.destroy();
		}
	}

	private static Intent boot()
	{
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Broadcasts are delivered on the main looper, so it is idled before the start request is
		// read. getNextStartedService gives null when nothing was started.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app()).getNextStartedService();
	}

	@Test
	public void bootStartsServiceThatRegistersStoredAccount() throws Exception
	{
		ServiceHost.storeConfiguredPhone();

		Intent started = boot();
		assertEquals(SipService.class.getName(), started.getComponent().getClassName());

		controller = ServiceHost.start(started);
		ISipService sip = ServiceHost.bind(controller.get());
		assertEquals(1, sip.getState());
		assertTrue(sip.checkCredentials("alice", "secret", "sip.example.org", null, null));
	}

	@Test
	public void bootSkipsStartWhenAnyConditionIsMissing()
	{
		for (String key : new String[] { Settings.AUTO_START, Settings.USER, Settings.REGISTRATION_ENABLED })
		{
			// Re-stored on each pass so that exactly one key is missing per iteration. For
			// example, the second pass lacks only USER.
			ServiceHost.storeConfiguredPhone();
			PreferenceManager.getDefaultSharedPreferences(app()).edit().remove(key).commit();

			assertNull("started without " + key, boot());
		}
	}
}
