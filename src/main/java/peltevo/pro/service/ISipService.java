/*
 * Defines the remote interface of the SIP service, covering registration, accounts, call control,
 * audio settings and status queries. It extends IInterface so that a Binder can expose it to other
 * processes. Every method throws RemoteException because a call may be marshalled to another
 * process. SipServiceStub receives incoming transactions and dispatches each numeric code to one
 * of these methods.
 */
package peltevo.pro.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Transaction codes in SipServiceStub do not follow the order of the declarations here; for
 * example, register is code 1 and restart is code 2.
 */
public interface ISipService extends IInterface {
	int getState() throws RemoteException;

	void setParam(int accId, String name) throws RemoteException;

	void setFlag(int flagId, boolean value) throws RemoteException;

	int getCallInfo(int command, String cid) throws RemoteException;

	int openSession(String domain, boolean async) throws RemoteException;

	void sendMessage(String data) throws RemoteException;

	boolean isCallActive(int callId) throws RemoteException;

	void setCallParam(int line, String number, int param) throws RemoteException;

	void setLevel(int param, int value) throws RemoteException;

	void restart() throws RemoteException;

	void setMode(int mode) throws RemoteException;

	void hangUp(int callId) throws RemoteException;

	void transfer(int callId) throws RemoteException;

	void answer(int callId) throws RemoteException;

	int createAccount(String sip, boolean reregistration) throws RemoteException;

	void setHold(int callId, boolean onHold) throws RemoteException;

	void setAutoAnswer(int line, boolean enable) throws RemoteException;

	boolean isConnected() throws RemoteException;

	void setMute(int callId, boolean onMute) throws RemoteException;

	/**
	 * The stub reads these arguments in this exact order: three strings, one int, two strings,
	 * then two booleans sent as ints.
	 */
	void register(String user, String password, String domain, int destPort, String mode, String proxy, boolean preload, boolean blackberry)
			throws RemoteException;

	void setEnabled(boolean enabled) throws RemoteException;

	void setSpeaker(boolean speaker) throws RemoteException;

	void reject(int callId) throws RemoteException;

	int lookupAccount(String domain, boolean isLegacyTunnel) throws RemoteException;

	void sendEvent(String dtmf, int value, int id) throws RemoteException;

	/**
	 * The boolean result travels as an int, 1 for true and 0 for false (code 9 in SipServiceStub).
	 */
	boolean checkCredentials(String user, String password, String domain, String transport_type, String stun_server_name)
			throws RemoteException;

	String getName(int id) throws RemoteException;

}
