/*
 * Each call packs its arguments into a pooled request Parcel after the interface token and makes a
 * blocking transact with its own fixed code on the wrapped IBinder. It then rethrows any exception
 * the service wrote into the reply, reads the result if there is one, and recycles both parcels.
 * Booleans travel as ints: 1 or 0 going out, and nonzero means true coming back. Each method's
 * code and the order of its writes must match what the receiving side reads, so renumbering or
 * reordering would make the service read the wrong values. The binder reference is the only state
 * held.
 */
package peltevo.pro.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

// Client-side binder proxy; each call is marshalled as a numbered transaction
class SipServiceProxy implements ISipService
{
	/**
	 * Every transaction goes through this binder, and asBinder returns it unchanged.
	 */
	private IBinder remote;

	SipServiceProxy(IBinder remote)
	{
		this.remote = remote;
	}
	
	@Override
	public IBinder asBinder() 
	{
		return remote;
	}

	@Override
	public void register(
			String user, 
			String password, 
			String domain, 
			int port, 
			String transport, 
			String outbound, 
			boolean secure, 
			boolean removeQrep) 
					throws RemoteException 
	{
		// Parcels are taken from a pool and must be returned; the finally block recycles both even
		// when transact or readException throws.
		Parcel dataIn = Parcel.obtain();
        Parcel dataOut = Parcel.obtain();
        
        try 
        {
			// The token goes first so the receiving side can check that the caller speaks this
			// interface before it reads any arguments.
			dataIn.writeInterfaceToken("peltevo.pro.service.ISipService");
			
			// The order is user, password, domain, port, transport, outbound, secure, removeQrep;
			// the receiver reads positionally, so swapping two strings would swap their meaning
			// without any error.
			dataIn.writeString(user);
			dataIn.writeString(password);
			dataIn.writeString(domain);
			dataIn.writeInt(port);
			dataIn.writeString(transport);
			dataIn.writeString(outbound);
			// Booleans are written as ints, so true becomes 1 and false becomes 0.
			dataIn.writeInt(secure ? 1 : 0);
			dataIn.writeInt(removeQrep ? 1 : 0);
			
			// Flags of 0 make this a two-way blocking call, so the reply is filled before transact
			// returns; code 1 selects this operation.
			remote.transact(1, dataIn, dataOut, 0);			
			// Turns an exception recorded by the service into a thrown exception here, so a remote
			// failure never looks like a normal return.
			dataOut.readException();
			
		} 
        finally 
		{
        	// Both parcels are released on every path, the reply first and then the request.
        	dataOut.recycle();
        	dataIn.recycle();
		}
	}

	@Override
	public void restart() 
			throws RemoteException 
	{
		Parcel dataIn = Parcel.obtain();
        Parcel dataOut = Parcel.obtain();
        
        try 
        {
			dataIn.writeInterfaceToken("peltevo.pro.service.ISipService");
			
			// Only the token is sent with code 2; there are no arguments and no result.
			remote.transact(2, dataIn, dataOut, 0);			
			dataOut.readException();
		} 
        finally 
		{
        	dataOut.recycle();
        	dataIn.recycle();
		}
	}

    @Override
    public int getState() 
    		throws RemoteException 
	{
    	// -1 is only a starting value: a normal return always carries the int read from the reply,
    	// because any failure throws before the return.
    	int retVal = -1;
    	
    	Parcel dataIn = Parcel.obtain();
        Parcel dataOut = Parcel.obtain();
        
        try 
        {
			dataIn.writeInterfaceToken("peltevo.pro.service.ISipService");
			
			remote.transact(3, dataIn, dataOut, 0);			
			dataOut.readException();
			
			// The result is read only after readException, because the reply begins with the
			// exception header.
			retVal = dataOut.readInt();
		} 
        finally 
		{
        	dataOut.recycle();
        	dataIn.recycle();
		}
    	
    	return retVal;	
	}
    
	@Override
	public int openSession(String id, boolean outgoing) 
			throws RemoteException 
	{
		int retVal = -1;
		
		Parcel dataIn = Parcel.obtain();
        Parcel dataOut = Parcel.obtain();
        
        try 
        {
			dataIn.writeInterfaceToken("peltevo.pro.service.ISipService");
			
			// The id goes first and then the outgoing flag, matching the order the service reads
			// them.
			dataIn.writeString(id);
			dataIn.writeInt(outgoing ? 1 : 0);
			
			remote.transact(4, dataIn, dataOut, 0);			
			dataOut.readException();
			
			retVal = dataOut.readInt();
		} 
        finally 
		{
        	dataOut.recycle();
        	dataIn.recycle();
		}
    	
    	return retVal;
	}

	@Override
	public void setMode(int mode) 
			throws RemoteException 
	{
		Parcel dataIn = Parcel.obtain();
        Parcel dataOut = Parcel.obtain();
        
        try 
        {
			dataIn.writeInterfaceToken("peltevo.pro.service.ISipService");
			
			// The mode is sent unchanged; no range is checked on this side.
			dataIn.writeInt(mode);
			
			remote.transact(5, dataIn, dataOut, 0);			
			dataOut.readException();
		} 
        finally 
		{
        	dataOut.recycle();
        	dataIn.recycle();
		}
	}

	@Override
	public void setFlag(int flag, boolean enabled) 
			throws RemoteException 
	{
		Parcel dataIn = Parcel.obtain();
        Parcel dataOut = Parcel.obtain();
        
        try 
        {
			dataIn.writeInterfaceToken("peltevo.pro.service.ISipService");
			
			// The flag number goes before its on/off state; for example, setFlag(4, true) sends
			// the ints 4 and then 1.
			dataIn.writeInt(flag);
			dataIn.writeInt(enabled ? 1 : 0);
			
			remote.transact(6, dataIn, dataOut, 0);			
			dataOut.readException();
		} 
        finally 
		{
        	dataOut.recycle();
        	dataIn.recycle();
		}
	}

	@Override
	public String getName(int telephonyState) 
			throws RemoteException 
	{
		String retVal = null;
	
		Parcel dataIn = Parcel.obtain();
        Parcel dataOut = Parcel.obtain();
        
        try 
        {
			dataIn.writeInterfaceToken("peltevo.pro.service.ISipService");
			
			// The telephony state goes out as a plain int under code 7.
			dataIn.writeInt(telephonyState);
			
			remote.transact(7, dataIn, dataOut, 0);
			dataOut.readException();
			
			// readString can return null if the service wrote a null string, so callers should
			// expect null.
			retVal = dataOut.readString();
		} 
        finally 
		{
        	dataOut.recycle();
        	dataIn.recycle();
		}
		
		return retVal;
	}

	@Override
	public void hangUp(int id) 
			throws RemoteException 
	{
		Parcel dataIn = Parcel.obtain();
        Parcel dataOut = Parcel.obtain();
        
        try 
        {
			dataIn.writeInterfaceToken("peltevo.pro.service.ISipService");
			
			// A single call id under code 8; the reply carries only the exception header.
			dataIn.writeInt(id);
			
			remote.transact(8, dataIn, dataOut, 0);	
			dataOut.readException();
		} 
        finally 
		{
        	dataOut.recycle();
        	dataIn.recycle();
		}
	}

	@Override
	public boolean checkCredentials(
			String user, 
			String password, 
			String domain, 
			String realm, 
			String qrep) 
					throws RemoteException 
	{
		boolean retVal = false;
		
		Parcel dataIn = Parcel.obtain();
        Parcel dataOut = Parcel.obtain();
        
        try 
        {
			dataIn.writeInterfaceToken("peltevo.pro.service.ISipService");
			
			// Five strings in a fixed order: user, password, domain, realm and qrep; writeString
			// accepts null for any of them.
			dataIn.writeString(user);
			dataIn.writeString(password);
			dataIn.writeString(domain);
			dataIn.writeString(realm);
			dataIn.writeString(qrep);
			
			remote.transact(9, dataIn, dataOut, 0);	
			dataOut.readException();
			
			// A nonzero reply int means the credentials passed; for example, 1 gives true and 0
			// gives false.
			retVal = dataOut.readInt() != 0;
			
		} 
        finally 
		{
        	dataOut.recycle();
        	dataIn.recycle();
		}
		
		return retVal;
	}

	@Override
	public void setCallParam(int id, String name, int value) 
			throws RemoteException 
	{
		Parcel dataIn = Parcel.obtain();
        Parcel dataOut = Parcel.obtain();
        
        try 
        {
			dataIn.writeInterfaceToken("peltevo.pro.service.ISipService");
			
			// The order is id, name, value; with setCallParam(3, "x", 7), the service reads 3,
			// then "x", then 7.
			dataIn.writeInt(id);
			dataIn.writeString(name);
			dataIn.writeInt(value);
			
			remote.transact(10, dataIn, dataOut, 0);			
			dataOut.readException();
		} 
        finally 
		{
        	dataOut.recycle();
        	dataIn.recycle();
		}
	}

	@Override
	public void setHold(int id, boolean hold) 
			throws RemoteException 
	{
		Parcel dataIn = Parcel.obtain();
        Parcel dataOut = Parcel.obtain();
        
        try 
        {
			dataIn.writeInterfaceToken("peltevo.pro.service.ISipService");
			
			dataIn.writeInt(id);
			// Hold and unhold share code 11 and differ only in the trailing int, 1 or 0.
			dataIn.writeInt(hold ? 1 : 0);
			
			remote.transact(11, dataIn, dataOut, 0);			
			dataOut.readException();
		} 
        finally 
		{
        	dataOut.recycle();
        	dataIn.recycle();
		}
	}

	@Override
	public void setMute(int id, boolean mute) 
			throws RemoteException 
	{
		Parcel dataIn = Parcel.obtain();
        Parcel dataOut = Parcel.obtain();
        
        try 
        {
			dataIn.writeInterfaceToken("peltevo.pro.service.ISipService");
			
			dataIn.writeInt(id);
			// Muting follows the same layout as hold, an id and a 1/0 int, but uses code 12.
			dataIn.writeInt(mute ? 1 : 0);
			
			remote.transact(12, dataIn, dataOut, 0);			
			dataOut.readException();
		} 
        finally 
		{
        	dataOut.recycle();
        	dataIn.recycle();
		}
	}

	@Override
	public void answer(int id) 
			throws RemoteException 
	{
		Parcel dataIn = Parcel.obtain();
        Parcel dataOut = Parcel.obtain();
        
        try 
        {
			dataIn.writeInterfaceToken("peltevo.pro.service.ISipService");
			
			// Answer, reject and transfer each send only the call id; only their codes, 13, 14 and
			// 22, tell them apart.
			dataIn.writeInt(id);
			
			remote.transact(13, dataIn, dataOut, 0);			
			dataOut.readException();
		} 
        finally 
		{
        	dataOut.recycle();
        	dataIn.recycle();
		}
	}

	@Override
	public void reject(int id) 
			throws RemoteException 
	{
		Parcel dataIn = Parcel.obtain();
        Parcel dataOut = Parcel.obtain();
        
        try 
        {
			dataIn.writeInterfaceToken("peltevo.pro.service.ISipService");
			
			dataIn.writeInt(id);
			
			remote.transact(14, dataIn, dataOut, 0);			
			dataOut.readException();
		} 
        finally 
		{
        	dataOut.recycle();
        	dataIn.recycle();
		}
	}

	@Override
	public void setParam(int type, String value) 
			throws RemoteException 
	{
		Parcel dataIn = Parcel.obtain();
        Parcel dataOut = Parcel.obtain();
        
        try 
        {
			dataIn.writeInterfaceToken("peltevo.pro.service.ISipService");
			
			// The type selects which parameter the string applies to, and the value may be null.
			dataIn.writeInt(type);
			dataIn.writeString(value);
			
			remote.transact(15, dataIn, dataOut, 0);			
			dataOut.readException();
		} 
        finally 
		{
        	dataOut.recycle();
        	dataIn.recycle();
		}
	}

	@Override
	public void setLevel(int type, int value) 
			throws RemoteException 
	{
		Parcel dataIn = Parcel.obtain();
        Parcel dataOut = Parcel.obtain();
        
        try 
        {
			dataIn.writeInterfaceToken("peltevo.pro.service.ISipService");
			
			// Both type and level go out as ints under code 16, with no range check on this side.
			dataIn.writeInt(type);
			dataIn.writeInt(value);
			
			remote.transact(16, dataIn, dataOut, 0);			
			dataOut.readException();
		} 
        finally 
		{
        	dataOut.recycle();
        	dataIn.recycle();
		}
	}

	@Override
	public void setAutoAnswer(int delay, boolean force) 
			throws RemoteException 
	{
		Parcel dataIn = Parcel.obtain();
        Parcel dataOut = Parcel.obtain();
        
        try 
        {
			dataIn.writeInterfaceToken("peltevo.pro.service.ISipService");
			
			// The delay goes before the force flag; no unit or bounds are applied on this side.
			dataIn.writeInt(delay);
			dataIn.writeInt(force ? 1 : 0);
			
			remote.transact(17, dataIn, dataOut, 0);			
			dataOut.readException();
		} 
        finally 
		{
        	dataOut.recycle();
        	dataIn.recycle();
		}
	}

	@Override
	public boolean isCallActive(int mask) 
			throws RemoteException 
	{
		boolean retVal = false;
	
		Parcel dataIn = Parcel.obtain();
        Parcel dataOut = Parcel.obtain();
        
        try 
        {
			dataIn.writeInterfaceToken("peltevo.pro.service.ISipService");
			
			// The mask is sent unchanged, and a nonzero reply int means true.
			dataIn.writeInt(mask);
			
			remote.transact(18, dataIn, dataOut, 0);
			dataOut.readException();
			
			retVal = dataOut.readInt() != 0;
		} 
        finally 
		{
        	dataOut.recycle();
        	dataIn.recycle();
		}
		
		return retVal;
	}

	@Override
	public void setEnabled(boolean enable) 
			throws RemoteException 
	{
		Parcel dataIn = Parcel.obtain();
        Parcel dataOut = Parcel.obtain();
        
        try 
        {
			dataIn.writeInterfaceToken("peltevo.pro.service.ISipService");
			
			// The enable state is encoded as a 1/0 int under code 19.
			dataIn.writeInt(enable ? 1 : 0);
			
			remote.transact(19, dataIn, dataOut, 0);	
			dataOut.readException();
		} 
        finally 
		{
        	dataOut.recycle();
        	dataIn.recycle();
		}
	}

	@Override
	public boolean isConnected() 
			throws RemoteException 
	{
		boolean retVal = false;
	
		Parcel dataIn = Parcel.obtain();
        Parcel dataOut = Parcel.obtain();
        
        try 
        {
			dataIn.writeInterfaceToken("peltevo.pro.service.ISipService");
			
			// There are no arguments; the reply int is turned into a boolean the same way as in
			// checkCredentials.
			remote.transact(20, dataIn, dataOut, 0);
			dataOut.readException();
			
			retVal = dataOut.readInt() != 0;
		} 
        finally 
		{
        	dataOut.recycle();
        	dataIn.recycle();
		}
		
		return retVal;
	}

	@Override
	public void setSpeaker(boolean enable) 
			throws RemoteException 
	{
		Parcel dataIn = Parcel.obtain();
        Parcel dataOut = Parcel.obtain();
        
        try 
        {
			dataIn.writeInterfaceToken("peltevo.pro.service.ISipService");
			
			// The speaker state goes as a 1/0 int under code 21, in the same layout as setEnabled.
			dataIn.writeInt(enable ? 1 : 0);
			
			remote.transact(21, dataIn, dataOut, 0);
			dataOut.readException();
		} 
        finally 
		{
        	dataOut.recycle();
        	dataIn.recycle();
		}
	}

	@Override
	public void transfer(int id) 
			throws RemoteException 
	{
		Parcel dataIn = Parcel.obtain();
        Parcel dataOut = Parcel.obtain();
        
        try 
        {
			dataIn.writeInterfaceToken("peltevo.pro.service.ISipService");
			
			dataIn.writeInt(id);
			
			remote.transact(22, dataIn, dataOut, 0);
			dataOut.readException();
		} 
        finally 
		{
        	dataOut.recycle();
        	dataIn.recycle();
		}
	}

	@Override
	public void sendMessage(String value) 
			throws RemoteException 
	{
		Parcel dataIn = Parcel.obtain();
        Parcel dataOut = Parcel.obtain();
        
        try 
        {
			dataIn.writeInterfaceToken("peltevo.pro.service.ISipService");
			
			// A single string under code 23; a null value is written as a null string.
			dataIn.writeString(value);
			
			remote.transact(23, dataIn, dataOut, 0);
			dataOut.readException();
		} 
        finally 
		{
        	dataOut.recycle();
        	dataIn.recycle();
		}
	}

	@Override
	public void sendEvent(String name, int length, int id) 
			throws RemoteException 
	{
		Parcel dataIn = Parcel.obtain();
        Parcel dataOut = Parcel.obtain();
        
        try 
        {
			dataIn.writeInterfaceToken("peltevo.pro.service.ISipService");
			
			// The order is name, length, id; the length is sent as given and is not derived from
			// the name.
			dataIn.writeString(name);
			dataIn.writeInt(length);
			dataIn.writeInt(id);
			
			remote.transact(24, dataIn, dataOut, 0);
			dataOut.readException();
		} 
        finally 
		{
        	dataOut.recycle();
        	dataIn.recycle();
		}
	}

	@Override
	public int getCallInfo(int callId, String tag) 
			throws RemoteException 
	{
		// This call starts at 0 rather than -1, but a normal return still always carries the int
		// read from the reply.
		int retVal = 0;
	
		Parcel dataIn = Parcel.obtain();
        Parcel dataOut = Parcel.obtain();
        
        try 
        {
			dataIn.writeInterfaceToken("peltevo.pro.service.ISipService");
			
			// The call id goes before the tag string, the reverse of the string-then-int order
			// used by the account calls.
			dataIn.writeInt(callId);
			dataIn.writeString(tag);
			
			remote.transact(25, dataIn, dataOut, 0);
			dataOut.readException();
			
			retVal = dataOut.readInt();
		} 
        finally 
		{
        	dataOut.recycle();
        	dataIn.recycle();
		}
		
		return retVal;
	}

	@Override
	public int lookupAccount(String contactId, boolean outgoing) 
			throws RemoteException 
	{
		int retVal = -1;
	
		Parcel dataIn = Parcel.obtain();
        Parcel dataOut = Parcel.obtain();
        
        try 
        {
			dataIn.writeInterfaceToken("peltevo.pro.service.ISipService");
			
			// The request layout is contactId then outgoing flag, under code 26, and the int
			// result is returned as read.
			dataIn.writeString(contactId);
			dataIn.writeInt(outgoing ? 1 : 0);
			
			remote.transact(26, dataIn, dataOut, 0);
			dataOut.readException();
			
			retVal = dataOut.readInt();
		} 
        finally 
		{
        	dataOut.recycle();
        	dataIn.recycle();
		}

		return retVal;
	}

	@Override
	public int createAccount(String contactId, boolean outgoing) 
			throws RemoteException 
	{
		int retVal = -1;
	
		Parcel dataIn = Parcel.obtain();
        Parcel dataOut = Parcel.obtain();
        
        try 
        {
			dataIn.writeInterfaceToken("peltevo.pro.service.ISipService");
			
			// The layout is identical to lookupAccount, so only code 27 tells the service to
			// create an account rather than look one up.
			dataIn.writeString(contactId);
			dataIn.writeInt(outgoing ? 1 : 0);
			
			remote.transact(27, dataIn, dataOut, 0);
			dataOut.readException();
			
			retVal = dataOut.readInt();
		} 
        finally 
		{
        	dataOut.recycle();
        	dataIn.recycle();
		}
		
		return retVal;
	}

}
