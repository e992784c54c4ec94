/*
 * Android service that owns the lifecycle of the SIP core on its own HandlerThread. Start commands
 * queue INIT (1), DEINIT requests carry a delay (2), and FINISH (3) is queued by scheduleFinish.
 * The scheduling methods reconcile these queued messages: INIT removes a queued FINISH and waits
 * behind a queued DEINIT through restartPending, and FINISH is dropped while an INIT is queued.
 * init acquires Wi-Fi locks, registers the deinit receiver, initializes and starts SipCore, starts
 * audio and broadcasts an event. deinit releases the locks and receiver, stops audio and SipCore,
 * and runs any deferred INIT.
 */
package peltevo.pro.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.HandlerThread;
import android.os.IBinder;

import com.voipswitch.media.audio.AudioController;
import com.voipswitch.util.Logger;

import peltevo.pro.VippieApplication;
import peltevo.pro.service.core.SipCore;
import peltevo.pro.service.core.SipCoreException;
import peltevo.pro.service.core.SipServiceBinder;

public class SipService extends Service {
	
	/**
	 * Static, so these lock references outlive one service instance; acquireWifiLocks creates each
	 * lock only while its field is null.
	 */
	private static WifiManager.WifiLock wifiLock;
	private static WifiManager.WifiLock wifiHighPerfLock;

	private final SipServiceBinder binder = new SipServiceBinder();
	/**
	 * Set when INIT is requested while a DEINIT is queued; deinit consumes it and re-runs
	 * scheduleInit, and scheduleDeinit clears it.
	 */
	private boolean restartPending;
	/**
	 * Created in onCreate only if absent, then quit and nulled in onDestroy.
	 */
	private HandlerThread handlerThread = null;
	// message codes: 1 = INIT, 2 = DEINIT, 3 = FINISH
	private SipServiceHandler handler;
	private AudioController   audioController;
	private BroadcastReceiver deinitReceiver;

	/**
	 * The action must match the one registered in registerDeinitReceiver, or this service's
	 * receiver never sees the broadcast.
	 */
	public static Intent createDeinitIntent(int delay) {
		Intent i = new Intent("peltevo.pro.service.SERVICE_DEINIT");
		i.putExtra("delay", delay);
		return i;
	}

	private void registerDeinitReceiver() {
		// The null check prevents double registration; if registration fails, the field is reset
		// so the next init tries again.
		if (deinitReceiver == null) {
			try {
				IntentFilter dif = new IntentFilter();
				dif.addAction("peltevo.pro.service.SERVICE_DEINIT");
				deinitReceiver = new DeinitReceiver(this);
				registerReceiver(deinitReceiver, dif);
			} catch (Exception ex) {
				Logger.error("SipService error while registering receiver");
				deinitReceiver = null;
			}
		}
	}

	private void unregisterDeinitReceiver() {
		if (deinitReceiver != null) {
			try {
				unregisterReceiver(deinitReceiver);
			} catch (Exception ex) {
				Logger.error("SipService error while unregistering receiver");
			}
			// Cleared even when unregistering throws, so a later init registers a fresh receiver.
			deinitReceiver = null;
		}
	}

	@Override
	public synchronized void onCreate() {
		Logger.info("SipService: onCreate pid: " + android.os.Process.myPid());
		super.onCreate();
		installCrashHandler();
		if (handlerThread == null) {
			handlerThread = new HandlerThread("SipServiceThread", android.os.Process.THREAD_PRIORITY_DEFAULT);
			handlerThread.start();
		}
		// Rebuilt on every onCreate and bound to the worker thread's looper, so queued messages
		// run off the main thread.
		handler = new SipServiceHandler(this, handlerThread.getLooper());
	}

	/**
	 * Example: if a FINISH and a DEINIT are both queued, the FINISH is removed, restartPending
	 * becomes true and no INIT is sent yet; deinit sends it later.
	 */
	private synchronized void scheduleInit() {
		if (handler.hasMessages(3)) {
			Logger.debug("SipService removed FINISH requests");
			handler.removeMessages(3);
		}
		if (handler.hasMessages(2)) {
			restartPending = true;
			Logger.debug("SipService INIT will be scheduled after pending DEINIT will be finished");
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * A deinit request cancels any deferred restart. A second request while one is queued is
	 * ignored and keeps the first delay.
	 */
	final synchronized void scheduleDeinit(int delay) {
		Logger.debug("SipService scheduling DEINIT - delay:" + delay);
		restartPending = false;
		if (!handler.hasMessages(2)) {
			handler.sendEmptyMessageDelayed(2, delay);
			Logger.debug("SipService scheduled DEINIT");
		} else {
			Logger.error("SipService DEINIT already scheduled");
		}
	}

	/**
	 * Skipping FINISH while INIT is queued stops a fast stop-then-start from being undone.
	 */
	final synchronized void scheduleFinish() {
		Logger.debug("SipService scheduling FINISH");
		if (!handler.hasMessages(1)) {
			handler.sendEmptyMessage(3);
			Logger.debug("SipService scheduled finish");
		} else {
			Logger.debug("SipService FINISH not scheduled because of pending INIT");
		}
	}

	/**
	 * Each call wraps the current default handler again and passes the previous one to the
	 * wrapper.
	 */
	private void installCrashHandler() {
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new LoggingExceptionHandler(this, original));
	}

	/**
	 * The initialized state is held statically in SipCore, not in this instance.
	 */
	private boolean isInited() {
		return SipCore.isInitialized();
	}

	@Override
	public void onDestroy() {
		Logger.verbose("SipService: onDestroy");
		// Runs deinit directly on the calling thread before the worker thread is stopped.
		deinit();
		// Quitting the looper discards messages still in the queue, so pending INIT, DEINIT or
		// FINISH requests never run.
		handlerThread.quit();
		handlerThread = null;
		super.onDestroy();
		Logger.verbose("SipService: onDestroy finished");
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.verbose("SipService: onBind: " + intent);
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.verbose("SipService: onUnbind: " + intent);
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.verbose("SipService: onStartCommand: " + intent);

		scheduleInit();
		// START_STICKY asks the system to recreate the service after it is killed, and every start
		// command schedules an INIT.
		return START_STICKY;
	}

	/**
	 * Any exception is logged and not rethrown, so callers always return normally.
	 */
	final void deinit() {
		try {
			// Locks and the receiver are released even when the core was never inited.
			releaseWifiLocks();
			unregisterDeinitReceiver();
			Logger.debug("SipService deiniting...");
			if (isInited()) {
				release();
				Logger.debug("SipService deinited");
			} else {
				Logger.warn("SipService deinit skipped - service not inited");
			}
			// A restart that scheduleInit deferred because a DEINIT was queued is released here,
			// after teardown.
			if (restartPending) {
				Logger.debug("SipService scheduling waiting INIT");
				restartPending = false;
				scheduleInit();
			}
		} catch (Exception ex) {
			Logger.error("SipService: Error while deiniting:" + ex);
		}
	}

	final void init() {
		// Called before the try, so the service is handed to SipCore even if initialization then
		// fails.
		SipCore.setService(this);
		try {
			if (!isInited()) {
				Logger.verbose("SipService: Initializing...");
				acquireWifiLocks();				
				registerDeinitReceiver();
				SipCore.initialize();

				// The application is notified between SipCore.initialize and SipCore.start.
				VippieApplication.onServiceInitialized();
				
				SipCore.start(getApplicationContext());
				startAudio();
				Logger.info("SipService: Initialized");
				// The broadcast is queued on the worker thread's handler instead of being sent
				// inline.
				postEvent("peltevo.pro.SERVICE_INITED");
			} else {
				Logger.warn("SipService: Already inited");
				postEvent("peltevo.pro.SERVICE_ALREADY_INITED");
			}
		} catch (SipCoreException ex) {
			Logger.logException(ex);
		}
		Logger.verbose("SipService: Initializing - finished");
	}

	private void startAudio() {
		// Created lazily once and reused across init cycles; stopAudio keeps the instance.
		if (audioController == null) {
			audioController = new AudioController(this);
		}
		audioController.start();
	}

	private void postEvent(String action) {
		handler.post(new ActionBroadcaster(this, action));
	}

	/**
	 * Audio is stopped before SipCore.release; a SipCoreException from release is logged, not
	 * propagated.
	 */
	private void release() {
		Logger.verbose("SipService: Releasing...");
		stopAudio();
		try {
			SipCore.release();
		} catch (SipCoreException ex) {
			Logger.logException(ex);
		}
		Logger.verbose("SipService: Releasing - finished");
	}

	private void stopAudio() {
		if (audioController != null) {
			audioController.stop();
		}
	}
	
	/**
	 * Each lock is handled separately, so a failure on one does not prevent the other. A failure
	 * resets only that lock's field, so the next init retries it.
	 */
	private synchronized void acquireWifiLocks() {
		WifiManager w = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (wifiLock == null) {
			try {
				Logger.debug("SipService acquiring WIFI_MODE_FULL wifi lock...");
				wifiLock = w.createWifiLock(WifiManager.WIFI_MODE_FULL, VippieApplication.class.getSimpleName());
				if (!wifiLock.isHeld()) {
					wifiLock.acquire();
					Logger.debug("SipService WIFI_MODE_FULL wifi lock acquired");
				}
			} catch (Exception ex) {
				Logger.error("SipService Error acquiring WIFI_MODE_FULL wifi lock: " + ex);
				wifiLock = null;
			}
		}
		
		if (wifiHighPerfLock == null) {
			try {
				Logger.debug("SipService acquiring WIFI_MODE_FULL_HIGH_PREF wifi lock...");
				wifiHighPerfLock = w.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, VippieApplication.class.getSimpleName());
				if (!wifiHighPerfLock.isHeld()) {
					wifiHighPerfLock.acquire();
					Logger.debug("SipService WIFI_MODE_FULL_HIGH_PREF wifi lock acquired");
				}
			} catch (Exception ex) {
				Logger.error("SipService Error acquiring WIFI_MODE_FULL_HIGH_PREF wifi lock: " + ex);
				wifiHighPerfLock = null;
			}
		}
	}
	
	/**
	 * A field is nulled only after a held lock is released; a lock that exists but is not held
	 * stays in its field.
	 */
	private synchronized void releaseWifiLocks() {
		if (wifiLock != null) {
			try {
				if (wifiLock.isHeld()) {
					wifiLock.release();
					wifiLock = null;
					Logger.debug("SipService WIFI_MODE_FULL wifi lock released");
				}
			} catch (Exception ex) {
				Logger.error("SipService Error releasing WIFI_MODE_FULL wifi lock: " + ex);
			}
		}
		if (wifiHighPerfLock != null) {
			try {
				if (wifiHighPerfLock.isHeld()) {
					wifiHighPerfLock.release();
					wifiHighPerfLock = null;
					Logger.debug("SipService WIFI_MODE_FULL_HIGH_PREF wifi lock released");
				}
			} catch (Exception ex) {
				Logger.error("SipService Error releasing WIFI_MODE_FULL_HIGH_PREF wifi lock: " + ex);
			}
		}
	}
}
