/*
 * Receiver that acts only on the SERVICE_DEINIT action and asks the service to schedule its
 * teardown after the delay given in the intent.
 */
package peltevo.pro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DeinitReceiver extends BroadcastReceiver
{
	final SipService service;
	
	DeinitReceiver(SipService service) 
	{
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if("peltevo.pro.service.SERVICE_DEINIT".equals(intent.getAction()))
		{
			// A missing "delay" extra gives a delay of 0.
			int timeout = intent.getIntExtra("delay", 0);
    		service.scheduleDeinit(timeout);
		}
	}
}
