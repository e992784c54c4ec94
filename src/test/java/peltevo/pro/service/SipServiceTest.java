/*
 * Covers SipService's lifecycle. It checks what a start sets up: the SipCore engine, two Wi-Fi
 * locks, communication audio mode, DeinitReceiver and the SERVICE_INITED broadcast. It also checks
 * what a deinit broadcast or destroy tears down, how a start racing a pending deinit resolves, and
 * how the crash handler logs.
 */
package peltevo.pro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static peltevo.pro.service.ServiceHost.app;
import static peltevo.pro.service.ServiceHost.broadcasts;
import static peltevo.pro.service.ServiceHost.idle;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import peltevo.pro.service.core.SipCore;

@RunWith(RobolectricTestRunner.class)
public class SipServiceTest
{
	private ServiceController<SipService> controller;

	@After
	public void destroy()
	{
		if (controller != null)
		{
			controller.destroy();
		}
	}

	/**
	 * Counts the Wi-Fi locks held right now. A started service holds two and a torn-down one holds
	 * none.
	 */
	private int heldWifiLocks()
	{
		return shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).getActiveLockCount();
	}

	private int audioMode()
	{
		return ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).getMode();
	}

	private boolean deinitReceiverRegistered()
	{
		return shadowOf(app()).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver instanceof DeinitReceiver);
	}

	@Test
	public void startInitsOnceThenAnswersAlreadyInited()
	{
		controller = ServiceHost.start(new Intent(app(), SipService.class));

		assertTrue(SipCore.isInitialized());
		assertEquals(2, heldWifiLocks());
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioMode());
		assertTrue(deinitReceiverRegistered());
		assertEquals(Collections.singletonList("peltevo.pro.SERVICE_INITED"), broadcasts());

		// A second start command, with id 2, arrives while the service is initialized. The service
		// answers SERVICE_ALREADY_INITED instead of initializing again.
		controller.startCommand(0, 2);
		idle();
		assertEquals(List.of("peltevo.pro.SERVICE_INITED", "peltevo.pro.SERVICE_ALREADY_INITED"), broadcasts());
	}

	@Test
	public void deinitBroadcastTearsDownAfterItsDelayAndStops()
	{
		controller = ServiceHost.start(new Intent(app(), SipService.class));

		app().sendBroadcast(SipService.createDeinitIntent(500));
		// idle runs only what is due now, so the 500 ms deinit is still queued and the engine
		// still exists.
		idle();
		assertTrue("DEINIT waits for its delay", SipCore.isInitialized());

		// Advancing the service looper's clock by the delay lets the deinit run. The following
		// idle then delivers whatever it posted.
		shadowOf(ServiceHost.serviceLooper()).idleFor(Duration.ofMillis(500));
		idle();
		assertFalse(SipCore.isInitialized());
		assertEquals(0, heldWifiLocks());
		assertEquals(AudioManager.MODE_NORMAL, audioMode());
		assertFalse(deinitReceiverRegistered());
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
	}

	@Test
	public void startWhileDeinitQueuedInitsAgainAndSkipsFinish()
	{
		controller = ServiceHost.start(new Intent(app(), SipService.class));
		app().sendBroadcast(SipService.createDeinitIntent(500));
		idle();

		// A start arrives while the deinit is waiting. After the delay, the engine and the
		// receiver are still present and the service has not stopped itself. SERVICE_INITED was
		// sent twice, once per init.
		controller.startCommand(0, 2);
		shadowOf(ServiceHost.serviceLooper()).idleFor(Duration.ofMillis(500));
		idle();

		assertTrue(SipCore.isInitialized());
		assertTrue(deinitReceiverRegistered());
		assertFalse(shadowOf(controller.get()).isStoppedBySelf());
		assertEquals(2, Collections.frequency(broadcasts(), "peltevo.pro.SERVICE_INITED"));
	}

	@Test
	public void deinitReceiverIgnoresOtherActions()
	{
		controller = ServiceHost.start(new Intent(app(), SipService.class));

		// Calls onReceive directly with an action it does not handle. Idling ten seconds covers
		// any delay, and nothing gets torn down.
		new DeinitReceiver(controller.get()).onReceive(app(), new Intent("peltevo.pro.service.OTHER"));
		shadowOf(ServiceHost.serviceLooper()).idleFor(Duration.ofSeconds(10));

		assertTrue(SipCore.isInitialized());
		assertFalse(shadowOf(controller.get()).isStoppedBySelf());
	}

	@Test
	public void destroyTearsDown()
	{
		// Destroy without a deinit broadcast still releases the engine, the locks and the
		// receiver.
		ServiceHost.start(new Intent(app(), SipService.class)).destroy();

		assertFalse(SipCore.isInitialized());
		assertEquals(0, heldWifiLocks());
		assertFalse(deinitReceiverRegistered());
	}

	@Test
	public void uncaughtExceptionIsLoggedThenHandedToPreviousHandler() throws Exception
	{
		// The default handler is process-wide, so the test's collector is installed here and the
		// original is put back in finally. The service is started after that so it can chain to
		// the collector.
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> handed = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handed.add(ex));
		try
		{
			controller = ServiceHost.start(new Intent(app(), SipService.class));
			RuntimeException crash = new IllegalStateException("crash");
			Thread thread = new Thread(() -> { throw crash; });
			thread.start();
			thread.join();

			assertEquals(List.of(crash), handed);
			List<String> errors = new ArrayList<String>();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Logger"))
			{
				if (item.type == Log.ERROR)
				{
					errors.add(item.msg);
				}
			}
			StackTraceElement top = crash.getStackTrace()[0];
			// One error line is logged per stack frame. The first is formatted as class:method
			// (file:line) from the top frame.
			assertEquals(crash.getStackTrace().length, errors.size());
			assertEquals(String.format("%s:%s (%s:%d)", top.getClassName(), top.getMethodName(), top.getFileName(), top.getLineNumber()), errors.get(0));
		}
		finally
		{
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}
}
