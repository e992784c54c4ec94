/*
 * Broadcast receiver that starts SIP registration only when auto-start is enabled, the application
 * is configured and registration is enabled. In any other case it just logs that the start was
 * skipped.
 */
package peltevo.pro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.voipswitch.util.Logger;

import peltevo.pro.VippieApplication;

public class ServiceAutoStarter extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.info("ServiceAutoStarter.onReceive()");
		if (VippieApplication.getSettings().isAutoStartEnabled() && VippieApplication.isConfigured() && VippieApplication.isRegistrationEnabled()) {
			Logger.info("Register triggered after phone boot");
			// The started-on-boot flag is set before register() is called, so it is already in
			// place while registration runs.
			VippieApplication.setStartedOnBoot(true);
			VippieApplication.register();
		} else {
			Logger.info("ServiceAutoStarter - Service service start skipped");
		}
	}
}
