/*
 * Handler that runs service lifecycle steps on the thread of the given looper, chosen by message
 * code: 1 initializes, 2 deinitializes and then schedules finishing, and 3 stops the service;
 * other codes do nothing.
 */
package peltevo.pro.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.voipswitch.util.Logger;

final class SipServiceHandler extends Handler
{
	final SipService	service;

	public SipServiceHandler(SipService service, Looper looper)
	{
		super(looper);
		
		this.service = service;
	}
	
    @Override
	public void handleMessage(Message msg) 
	{
		super.handleMessage(msg);
		
		switch(msg.what)
		{
		case 1:
			service.init();
			break;
			
		case 2:
			service.deinit();
			service.scheduleFinish();
			break;
	
		case 3:
			Logger.info("SipService stopping...");
			service.stopSelf();
			break;

		default:
			break;
		}
	}

}
