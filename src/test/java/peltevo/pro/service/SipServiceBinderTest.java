/*
 * Exercises every ISipService method through the bound binder against a freshly started service,
 * checking that each call reaches the SIP engine and that its answer comes back. The last two
 * tests wrap the binder so it looks remote. That forces calls through SipServiceProxy and Parcel
 * transactions, which shows the arguments survive marshalling in order.
 */
package peltevo.pro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static peltevo.pro.service.ServiceHost.app;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SipServiceBinderTest
{
	private ServiceController<SipService> controller;
	private ISipService sip;

	@Before
	public void startAndBind()
	{
		controller = ServiceHost.start(new Intent(app(), SipService.class));
		sip = ServiceHost.bind(controller.get());
	}

	/**
	 * Destroy releases SipCore's static engine. Without it, the next test's start would find an
	 * engine already initialized.
	 */
	@After
	public void destroy()
	{
		controller.destroy();
	}

	private static boolean logged(String message)
	{
		// Matches the exact text SipEngine logs under the tag Logger. For example, setMode(2) logs
		// "SipEngine mode = 2".
		return ShadowLog.getLogsForTag("Logger").stream().anyMatch(item -> item.msg.equals(message));
	}

	@Test
	public void accountsAndRegistration() throws Exception
	{
		// State is 0 before register, because SipEngine reports 1 only when it is started, enabled
		// and holding at least one registered password.
		assertEquals(0, sip.getState());
		sip.register("alice", "secret", "sip.example.org", 5060, "udp", null, false, false);
		assertEquals(1, sip.getState());
		assertTrue(sip.isConnected());
		assertTrue(sip.checkCredentials("alice", "secret", "sip.example.org", "udp", null));
		assertFalse(sip.checkCredentials("alice", "wrong", "sip.example.org", "udp", null));
		assertFalse(sip.checkCredentials("bob", "secret", "sip.example.org", "udp", null));

		// createAccount appends the address and returns its list index. register already put the
		// first account at index 0, so this one gets 1, and lookupAccount gives -1 for an address
		// never added.
		int created = sip.createAccount("bob@sip.example.org", false);
		assertEquals(created, sip.lookupAccount("bob@sip.example.org", false));
		assertEquals(-1, sip.lookupAccount("carol@sip.example.org", false));
		assertFalse(created == sip.lookupAccount("alice@sip.example.org", false));

		// Disabling drops the state to 0 without forgetting the account. restart leaves the state
		// alone, so the 1 afterwards comes from setEnabled(true).
		sip.setEnabled(false);
		assertEquals(0, sip.getState());
		assertFalse(sip.isConnected());
		sip.setEnabled(true);
		sip.restart();
		assertEquals(1, sip.getState());
	}

	@Test
	public void calls() throws Exception
	{
		// Call ids come from a counter that starts at 1 and is never reused, so the second
		// session's id differs from the first.
		int call = sip.openSession("bob@sip.example.org", true);
		assertTrue(sip.isCallActive(call));
		assertEquals("bob@sip.example.org", sip.getName(call));

		sip.answer(call);
		sip.setCallParam(call, "codec", 8);
		sip.setHold(call, true);
		sip.setMute(call, false);
		// answer stores "answered" = 1 in the call's info. Hold and mute store 1 or 0, and names
		// never set read 0.
		assertEquals(1, sip.getCallInfo(call, "answered"));
		assertEquals(8, sip.getCallInfo(call, "codec"));
		assertEquals(1, sip.getCallInfo(call, "hold"));
		assertEquals(0, sip.getCallInfo(call, "mute"));
		sip.setAutoAnswer(1, true);
		sip.sendEvent("5", 160, call);
		// A DTMF event is logged as the digit followed by the duration in parentheses, keyed by
		// the call id.
		assertTrue(logged("SipEngine dtmf." + call + " = 5 (160)"));

		int other = sip.openSession("carol@sip.example.org", false);
		assertFalse(other == call);
		sip.hangUp(call);
		assertFalse(sip.isCallActive(call));
		assertNull(sip.getName(call));
		assertTrue(sip.isCallActive(other));
		// transfer ends the call in the engine, just as hangUp and reject do.
		sip.transfer(other);
		assertFalse(sip.isCallActive(other));
		int rejected = sip.openSession("dave@sip.example.org", false);
		sip.reject(rejected);
		assertFalse(sip.isCallActive(rejected));
	}

	@Test
	public void messages() throws Exception
	{
		sip.sendMessage("hello");
		assertTrue(logged("SipEngine message = hello"));
	}

	@Test
	public void audioAndSettings() throws Exception
	{
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		sip.setSpeaker(true);
		assertTrue(audio.isSpeakerphoneOn());
		sip.setSpeaker(false);
		assertFalse(audio.isSpeakerphoneOn());

		sip.setMode(2);
		sip.setLevel(1, 7);
		sip.setParam(0, "stun.example.org");
		sip.setFlag(3, true);
		assertTrue(logged("SipEngine mode = 2"));
		assertTrue(logged("SipEngine level.1 = 7"));
		assertTrue(logged("SipEngine param.0 = stun.example.org"));
		assertTrue(logged("SipEngine flag.3 = true"));
	}

	@Test
	public void asInterfaceGivesLocalObjectOrProxy()
	{
		IBinder binder = controller.get().onBind(null);
		assertNull(SipServiceStub.asInterface(null));
		// In the same process, queryLocalInterface finds the stub, so asInterface returns the
		// binder itself.
		assertSame(binder, SipServiceStub.asInterface(binder));
		// Once queryLocalInterface returns null, asInterface has to wrap the binder in
		// SipServiceProxy.
		assertTrue(SipServiceStub.asInterface(fromOtherProcess(binder)) instanceof SipServiceProxy);
	}

	@Test
	public void proxyCallsReachTheStubInOrder() throws Exception
	{
		ISipService remote = new SipServiceProxy(fromOtherProcess(controller.get().onBind(null)));

		assertEquals(0, remote.getState());
		remote.register("alice", "secret", "sip.example.org", 5060, "tls", "proxy.example.org", true, false);
		assertEquals(1, remote.getState());
		assertTrue(remote.isConnected());
		assertTrue(remote.checkCredentials("alice", "secret", "sip.example.org", "tls", null));
		// Password and domain are swapped here. Getting false proves that the proxy writes the
		// arguments and the stub reads them in the same order.
		assertFalse(remote.checkCredentials("alice", "sip.example.org", "secret", "tls", null));

		int created = remote.createAccount("bob@sip.example.org", true);
		assertTrue(created >= 0);
		assertEquals(created, remote.lookupAccount("bob@sip.example.org", false));
		assertEquals(-1, remote.lookupAccount("carol@sip.example.org", true));

		int call = remote.openSession("bob@sip.example.org", true);
		assertEquals("bob@sip.example.org", remote.getName(call));
		remote.setCallParam(call, "codec", 18);
		remote.setHold(call, true);
		assertEquals(18, remote.getCallInfo(call, "codec"));
		assertEquals(1, remote.getCallInfo(call, "hold"));
		assertTrue(remote.isCallActive(call));
		remote.hangUp(call);
		assertFalse(remote.isCallActive(call));
	}

	/** The binder as another process sees it: no local interface, every call a transaction. */
	private static IBinder fromOtherProcess(IBinder binder)
	{
		// A dynamic proxy that hides the local interface and passes every other IBinder method,
		// transact included, to the real binder.
		return (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(), new Class<?>[] { IBinder.class },
				(proxy, method, args) -> method.getName().equals("queryLocalInterface") ? null : method.invoke(binder, args));
	}
}
