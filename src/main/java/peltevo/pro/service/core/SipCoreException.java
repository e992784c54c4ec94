/*
 * Checked exception that SipCore raises when its calls arrive out of order.
 */
package peltevo.pro.service.core;

/**
 * Thrown where the SIP core can't do what is asked.
 */
public class SipCoreException extends Exception
{
	public SipCoreException(String message)
	{
		super(message);
	}
}
