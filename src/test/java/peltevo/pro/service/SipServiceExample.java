/*
 * Walks the whole lifecycle as a printed narrative. It stores a configured phone, delivers
 * BOOT_COMPLETED, starts the service the app asked for, binds, and places and ends one call. It
 * then broadcasts deinit and shows the service stopping itself. Robolectric's log goes to standard
 * output, so the engine's Logger lines interleave with the == markers.
 */
package peltevo.pro.service;

import static org.robolectric.Shadows.shadowOf;
import static peltevo.pro.service.ServiceHost.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start: plays Android's part on a configured phone, from boot to the service's stop.
 * Run it with mvn -B test -Dtest=SipServiceExample.
 */
@RunWith(RobolectricTestRunner.class)
public class SipServiceExample
{
	@Test
	public void run() throws Exception
	{
		ShadowLog.stream = System.out;
		System.out.println("== storing an account, auto-start and registration in the app's settings");
		ServiceHost.storeConfiguredPhone();
		// Prints when the service announces SERVICE_INITED. The broadcast is delivered when
		// ServiceHost.start idles the main looper.
		app().registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				System.out.println("== received " + intent.getAction());
			}
		}, new IntentFilter("peltevo.pro.SERVICE_INITED"));

		System.out.println("== delivering BOOT_COMPLETED");
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// Null if the stored settings did not allow auto-start, in which case the next line fails.
		Intent started = shadowOf(app()).getNextStartedService();
		System.out.println("== the app asked to start " + started.getComponent().getClassName());
		ServiceController<SipService> controller = ServiceHost.start(started);

		System.out.println("== binding to SipService");
		ISipService sip = ServiceHost.bind(controller.get());
		System.out.println("getState: " + sip.getState() + ", isConnected: " + sip.isConnected());
		int call = sip.openSession("bob@sip.example.org", true);
		System.out.println("call " + call + " to " + sip.getName(call) + ", isCallActive: " + sip.isCallActive(call));
		sip.hangUp(call);
		System.out.println("after hangUp, isCallActive: " + sip.isCallActive(call));

		System.out.println("== broadcasting SipService.createDeinitIntent(0)");
		// With a delay of 0, the main looper hands the broadcast to the service's receiver.
		// ServiceHost.idle then runs the queued deinit on the service thread.
		app().sendBroadcast(SipService.createDeinitIntent(0));
		shadowOf(Looper.getMainLooper()).idle();
		ServiceHost.idle();
		System.out.println("service stopped itself: " + shadowOf(controller.get()).isStoppedBySelf());
		controller.destroy();
	}
}
