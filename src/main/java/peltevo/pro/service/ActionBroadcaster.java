/*
 * Runnable that, when run, sends a broadcast Intent carrying only the stored action, using the
 * service as the sending context.
 */
package peltevo.pro.service;

import android.content.Intent;

class ActionBroadcaster implements Runnable
{
	final SipService	service;
	final String		action;
	
	ActionBroadcaster(SipService service, String action)
	{
		this.service = service;
		this.action = action;
	}
	
	@Override
	public void run() 
	{
		Intent intent = new Intent(action);
		service.sendBroadcast(intent);
	}

}
