/*
 * Uncaught-exception handler that logs each stack frame of the throwable as class:method
 * (file:line), then passes the same thread and throwable to the handler it wraps.
 */
package peltevo.pro.service;

import com.voipswitch.util.Logger;

public class LoggingExceptionHandler implements Thread.UncaughtExceptionHandler
{
	final SipService			service;
	private Thread.UncaughtExceptionHandler	previousHandler;

	public LoggingExceptionHandler(
			SipService service,
			Thread.UncaughtExceptionHandler previousHandler)
	{
		this.service = service;
		
		this.previousHandler = previousHandler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		if(ex != null)
		{
			// Only this throwable's own frames are logged; its cause chain is not walked.
			StackTraceElement[] stack = ex.getStackTrace();
	    	if(stack != null)
	    	{
	    		for(StackTraceElement elem: stack)
	    		{
	    			Logger.error(String.format("%s:%s (%s:%d)", elem.getClassName(), elem.getMethodName(), elem.getFileName(), elem.getLineNumber()));
	    		}
	    	}
		}
		
		// With a null previous handler, logging is the only handling; otherwise the wrapped
		// handler still runs after the frames are written.
		if(previousHandler != null)
		{
			previousHandler.uncaughtException(thread, ex);
		}
	}
}
