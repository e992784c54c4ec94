/*
 * Implements every ISipService call by passing its arguments, unchanged and in order, to the
 * engine SipCore holds at that moment and returning the engine's answer. Nothing is cached. After
 * a release and a fresh initialize, the same binder talks to the new engine. Between the two,
 * getEngine is null and any call throws NullPointerException. Callers in the same process get this
 * object back from SipServiceStub.asInterface, while callers in another process reach it through
 * SipServiceProxy transactions.
 */
package peltevo.pro.service.core;

import peltevo.pro.service.SipServiceStub;

/**
 * The service's binder: each ISipService call goes to the SIP engine that SipCore holds.
 */
public class SipServiceBinder extends SipServiceStub
{
	@Override
	public int getState()
	{
		// The engine is fetched on every call rather than stored, which keeps the binder usable
		// across a release and re-initialize.
		return SipCore.getEngine().getState();
	}

	@Override
	public void setParam(int accId, String value)
	{
		SipCore.getEngine().setParam(accId, value);
	}

	@Override
	public void setFlag(int flagId, boolean value)
	{
		SipCore.getEngine().setFlag(flagId, value);
	}

	@Override
	public int getCallInfo(int callId, String name)
	{
		return SipCore.getEngine().getCallInfo(callId, name);
	}

	@Override
	public int openSession(String name, boolean outgoing)
	{
		return SipCore.getEngine().openSession(name, outgoing);
	}

	@Override
	public void sendMessage(String data)
	{
		SipCore.getEngine().sendMessage(data);
	}

	@Override
	public boolean isCallActive(int callId)
	{
		return SipCore.getEngine().isCallActive(callId);
	}

	@Override
	public void setCallParam(int callId, String name, int value)
	{
		SipCore.getEngine().setCallParam(callId, name, value);
	}

	@Override
	public void setLevel(int param, int value)
	{
		SipCore.getEngine().setLevel(param, value);
	}

	@Override
	public void restart()
	{
		SipCore.getEngine().restart();
	}

	@Override
	public void setMode(int mode)
	{
		SipCore.getEngine().setMode(mode);
	}

	@Override
	public void hangUp(int callId)
	{
		SipCore.getEngine().hangUp(callId);
	}

	@Override
	public void transfer(int callId)
	{
		// Forwarded as is. In the tests the call is no longer active afterwards, as with hangUp
		// and reject.
		SipCore.getEngine().transfer(callId);
	}

	@Override
	public void answer(int callId)
	{
		SipCore.getEngine().answer(callId);
	}

	@Override
	public int createAccount(String address, boolean reregistration)
	{
		return SipCore.getEngine().createAccount(address, reregistration);
	}

	@Override
	public void setHold(int callId, boolean onHold)
	{
		SipCore.getEngine().setHold(callId, onHold);
	}

	@Override
	public void setAutoAnswer(int line, boolean enable)
	{
		SipCore.getEngine().setAutoAnswer(line, enable);
	}

	@Override
	public boolean isConnected()
	{
		return SipCore.getEngine().isConnected();
	}

	@Override
	public void setMute(int callId, boolean onMute)
	{
		SipCore.getEngine().setMute(callId, onMute);
	}

	@Override
	public void register(String user, String password, String domain, int port, String transport, String proxy, boolean preload, boolean blackberry)
	{
		// VippieApplication uses the same signature when it registers the stored account on
		// service start.
		SipCore.getEngine().register(user, password, domain, port, transport, proxy, preload, blackberry);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		SipCore.getEngine().setEnabled(enabled);
	}

	@Override
	public void setSpeaker(boolean speaker)
	{
		SipCore.getEngine().setSpeaker(speaker);
	}

	@Override
	public void reject(int callId)
	{
		SipCore.getEngine().reject(callId);
	}

	@Override
	public int lookupAccount(String address, boolean legacyTunnel)
	{
		return SipCore.getEngine().lookupAccount(address, legacyTunnel);
	}

	@Override
	public void sendEvent(String dtmf, int duration, int callId)
	{
		SipCore.getEngine().sendEvent(dtmf, duration, callId);
	}

	@Override
	public boolean checkCredentials(String user, String password, String domain, String transport, String stunServer)
	{
		// Argument order matters. The proxy test swaps password and domain and expects false.
		return SipCore.getEngine().checkCredentials(user, password, domain, transport, stunServer);
	}

	@Override
	public String getName(int callId)
	{
		return SipCore.getEngine().getName(callId);
	}
}
