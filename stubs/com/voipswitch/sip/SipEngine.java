/*
 * Stand-in for the maker's native SIP engine, which can't be had: it works in memory, with no
 * network. It keeps what each call gives it and answers each query from what it kept.
 */
package com.voipswitch.sip;

import android.content.Context;
import android.media.AudioManager;

import com.voipswitch.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SipEngine
{
	/** Account addresses (user@domain); an account's id is its index. */
	private final List<String>			accounts = new ArrayList<String>();
	/** Passwords of the accounts given by register, by address: these are the ones that register. */
	private final Map<String, String>	passwords = new HashMap<String, String>();
	private final Map<Integer, Call>	calls = new HashMap<Integer, Call>();
	/** What the settings, DTMF and message calls gave, by name. */
	private final Map<String, Object>	kept = new HashMap<String, Object>();
	/** Set by start: the engine runs while it is there. */
	private Context						context;
	private boolean						enabled = true;
	private int							nextCallId = 1;

	private static final class Call
	{
		final String				name;
		final Map<String, Integer>	info = new HashMap<String, Integer>();

		Call(String name)
		{
			this.name = name;
		}
	}

	public void start(Context context)
	{
		this.context = context;
		Logger.info("SipEngine started, state " + getState());
	}

	public void stop()
	{
		context = null;
		calls.clear();
		Logger.info("SipEngine stopped");
	}

	public void register(String user, String password, String domain, int port, String transport, String proxy, boolean preload, boolean blackberry)
	{
		String address = user + "@" + domain;
		if (!accounts.contains(address))
		{
			accounts.add(address);
		}
		passwords.put(address, password);
		Logger.info("SipEngine register " + address + " port " + port + " " + transport + " proxy " + proxy + ", state " + getState());
	}

	public int getState()
	{
		return context != null && enabled && !passwords.isEmpty() ? 1 : 0;
	}

	public boolean isConnected()
	{
		return getState() == 1;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		Logger.info("SipEngine enabled " + enabled + ", state " + getState());
	}

	public void restart()
	{
		Logger.info("SipEngine registering again " + passwords.keySet() + ", state " + getState());
	}

	public boolean checkCredentials(String user, String password, String domain, String transport, String stunServer)
	{
		return password != null && password.equals(passwords.get(user + "@" + domain));
	}

	public int createAccount(String address, boolean reregistration)
	{
		accounts.add(address);
		return accounts.size() - 1;
	}

	public int lookupAccount(String address, boolean legacyTunnel)
	{
		return accounts.indexOf(address);
	}

	public int openSession(String name, boolean outgoing)
	{
		int id = nextCallId++;
		calls.put(id, new Call(name));
		Logger.info("SipEngine call " + id + " to " + name + " opened");
		return id;
	}

	public void answer(int callId)
	{
		setCallParam(callId, "answered", 1);
	}

	public void reject(int callId)
	{
		endCall(callId, "rejected");
	}

	public void hangUp(int callId)
	{
		endCall(callId, "hung up");
	}

	public void transfer(int callId)
	{
		endCall(callId, "transferred");
	}

	private void endCall(int callId, String how)
	{
		Logger.info("SipEngine call " + callId + (calls.remove(callId) != null ? " " + how : " unknown"));
	}

	public boolean isCallActive(int callId)
	{
		return calls.containsKey(callId);
	}

	public String getName(int callId)
	{
		Call call = calls.get(callId);
		return call == null ? null : call.name;
	}

	public void setCallParam(int callId, String name, int value)
	{
		Call call = calls.get(callId);
		if (call != null)
		{
			call.info.put(name, value);
		}
	}

	public void setHold(int callId, boolean onHold)
	{
		setCallParam(callId, "hold", onHold ? 1 : 0);
	}

	public void setMute(int callId, boolean onMute)
	{
		setCallParam(callId, "mute", onMute ? 1 : 0);
	}

	/** The value the call keeps under name, 0 when it keeps none. */
	public int getCallInfo(int callId, String name)
	{
		Call call = calls.get(callId);
		Integer value = call == null ? null : call.info.get(name);
		return value == null ? 0 : value;
	}

	public void setSpeaker(boolean speaker)
	{
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(speaker);
	}

	public void setAutoAnswer(int line, boolean enable)
	{
		keep("autoAnswer." + line, enable);
	}

	public void setMode(int mode)
	{
		keep("mode", mode);
	}

	public void setLevel(int param, int value)
	{
		keep("level." + param, value);
	}

	public void setParam(int accId, String value)
	{
		keep("param." + accId, value);
	}

	public void setFlag(int flagId, boolean value)
	{
		keep("flag." + flagId, value);
	}

	public void sendEvent(String dtmf, int duration, int callId)
	{
		keep("dtmf." + callId, dtmf + " (" + duration + ")");
	}

	public void sendMessage(String data)
	{
		keep("message", data);
	}

	private void keep(String name, Object value)
	{
		kept.put(name, value);
		Logger.info("SipEngine " + name + " = " + value);
	}
}
