/*
 * Binder-side half of ISipService. The constructor attaches this object under the interface
 * descriptor, so callers in the same process get it back directly. asInterface wraps a binder from
 * another process in SipServiceProxy. onTransact checks the descriptor, reads arguments in the
 * caller's write order, calls the abstract interface method, writes the exception header and then
 * any result. Booleans cross the boundary as ints: any nonzero value reads as true, and boolean
 * results are written as 1 or 0.
 */
package peltevo.pro.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SipServiceStub extends Binder implements ISipService {
	public SipServiceStub() {
		// Attaching the interface makes queryLocalInterface on this binder return this object.
		attachInterface(this, "peltevo.pro.service.ISipService");
	}

	/**
	 * A null binder gives null. A binder in the same process yields its local object with no
	 * marshalling. Any other binder is wrapped in a proxy.
	 */
	public static ISipService asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface("peltevo.pro.service.ISipService");
		if (iin != null && iin instanceof ISipService) {
			return (ISipService) iin;
		}
		return new SipServiceProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	/**
	 * Each case first calls enforceInterface, so the transaction must carry this descriptor; the
	 * codes must match those the proxy sends.
	 */
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		// Answers a descriptor query by writing the interface name.
		case INTERFACE_TRANSACTION:
			reply.writeString("peltevo.pro.service.ISipService");
			return true;
		case 1:
			data.enforceInterface("peltevo.pro.service.ISipService");

			// Java evaluates arguments left to right, which keeps the reads in wire order: user,
			// password, domain, port, mode, proxy, then two booleans.
			register(data.readString(), data.readString(), data.readString(), data.readInt(), data.readString(), data.readString(),
					data.readInt() != 0, data.readInt() != 0);
			reply.writeNoException();
			return true;
		case 2:
			data.enforceInterface("peltevo.pro.service.ISipService");
			restart();
			reply.writeNoException();
			return true;
		case 3:
			data.enforceInterface("peltevo.pro.service.ISipService");
			int state = getState();
			// The no-exception header must come before the result, since the caller reads the
			// header first.
			reply.writeNoException();
			reply.writeInt(state);
			return true;
		case 4:
			data.enforceInterface("peltevo.pro.service.ISipService");
			// A boolean arrives as an int; for example, 0 gives false and 1 or 2 gives true.
			int sessionId = openSession(data.readString(), data.readInt() != 0);
			reply.writeNoException();
			reply.writeInt(sessionId);
			return true;
		case 5:
			data.enforceInterface("peltevo.pro.service.ISipService");
			setMode(data.readInt());
			reply.writeNoException();
			return true;
		case 6:
			data.enforceInterface("peltevo.pro.service.ISipService");
			setFlag(data.readInt(), data.readInt() != 0);
			reply.writeNoException();
			return true;
		case 7:
			data.enforceInterface("peltevo.pro.service.ISipService");
			String name = getName(data.readInt());
			reply.writeNoException();
			reply.writeString(name);
			return true;
		case 8:
			data.enforceInterface("peltevo.pro.service.ISipService");
			hangUp(data.readInt());
			reply.writeNoException();
			return true;
		case 9:
			data.enforceInterface("peltevo.pro.service.ISipService");
			// Five strings are read in order: user, password, domain, transport type, STUN server
			// name.
			boolean valid = checkCredentials(data.readString(), data.readString(), data.readString(), data.readString(), data.readString());

			reply.writeNoException();
			// The boolean result is encoded as 1 for true and 0 for false.
			reply.writeInt(valid ? 1 : 0);
			return true;
		case 10:
			data.enforceInterface("peltevo.pro.service.ISipService");
			// Read order is int, string, int, matching line, number, param.
			setCallParam(data.readInt(), data.readString(), data.readInt());
			reply.writeNoException();
			return true;
		case 11:
			data.enforceInterface("peltevo.pro.service.ISipService");
			setHold(data.readInt(), data.readInt() != 0);
			reply.writeNoException();
			return true;
		case 12:
			data.enforceInterface("peltevo.pro.service.ISipService");
			setMute(data.readInt(), data.readInt() != 0);
			reply.writeNoException();
			return true;
		case 13:
			data.enforceInterface("peltevo.pro.service.ISipService");
			answer(data.readInt());
			reply.writeNoException();
			return true;
		case 14:
			data.enforceInterface("peltevo.pro.service.ISipService");
			reject(data.readInt());
			reply.writeNoException();
			return true;
		case 15:
			data.enforceInterface("peltevo.pro.service.ISipService");
			setParam(data.readInt(), data.readString());
			reply.writeNoException();
			return true;
		case 16:
			data.enforceInterface("peltevo.pro.service.ISipService");
			setLevel(data.readInt(), data.readInt());
			reply.writeNoException();
			return true;
		case 17:
			data.enforceInterface("peltevo.pro.service.ISipService");
			setAutoAnswer(data.readInt(), data.readInt() != 0);
			reply.writeNoException();
			return true;
		case 18:
			data.enforceInterface("peltevo.pro.service.ISipService");
			boolean active = isCallActive(data.readInt());
			reply.writeNoException();
			reply.writeInt(active ? 1 : 0);
			return true;
		case 19:
			data.enforceInterface("peltevo.pro.service.ISipService");
			setEnabled(data.readInt() != 0);
			reply.writeNoException();
			return true;
		case 20:
			data.enforceInterface("peltevo.pro.service.ISipService");
			boolean connected = isConnected();
			reply.writeNoException();
			reply.writeInt(connected ? 1 : 0);
			return true;
		case 21:
			data.enforceInterface("peltevo.pro.service.ISipService");
			setSpeaker(data.readInt() != 0);
			reply.writeNoException();
			return true;
		case 22:
			data.enforceInterface("peltevo.pro.service.ISipService");
			transfer(data.readInt());
			reply.writeNoException();
			return true;
		case 23:
			data.enforceInterface("peltevo.pro.service.ISipService");
			sendMessage(data.readString());
			reply.writeNoException();
			return true;
		case 24:
			data.enforceInterface("peltevo.pro.service.ISipService");
			// Read order is string, int, int.
			sendEvent(data.readString(), data.readInt(), data.readInt());
			reply.writeNoException();
			return true;
		case 25:
			data.enforceInterface("peltevo.pro.service.ISipService");
			// The command int is read before the string, matching the parameter order.
			int callInfo = getCallInfo(data.readInt(), data.readString());
			reply.writeNoException();
			reply.writeInt(callInfo);
			return true;
		case 26:
			data.enforceInterface("peltevo.pro.service.ISipService");
			int foundAccount = lookupAccount(data.readString(), data.readInt() != 0);
			reply.writeNoException();
			reply.writeInt(foundAccount);
			return true;
		case 27:
			data.enforceInterface("peltevo.pro.service.ISipService");
			int newAccount = createAccount(data.readString(), data.readInt() != 0);
			reply.writeNoException();
			reply.writeInt(newAccount);
			return true;
		// Codes outside 1 to 27 and INTERFACE_TRANSACTION fall through to Binder's default
		// handling.
		default: {
			return super.onTransact(code, data, reply, flags);
		}
		}
	}
}
