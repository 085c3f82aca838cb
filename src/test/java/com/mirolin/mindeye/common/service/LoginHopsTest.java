/*
 * Logs in through the three servers the app uses: dispatch, control and login. Each hop runs on a
 * new ClientConnection to the address the previous hop returned, against a PlatformServer loaded
 * from platform-data.json. login() closes each hop's connection before the next hop. It keeps the
 * last one open in the connection field, so tests can send more requests on the logged-in session,
 * and stopPlatform closes it. The tests cover the login answer, refusals, pairing of concurrent
 * replies with their requests, unanswered requests and disposal of connectors.
 */
package com.mirolin.mindeye.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mirolin.mindeye.android.ui.view.Constant;
import com.mirolin.mindeye.common.connection.ClientConnection;
import com.mirolin.mindeye.common.connection.JsonIoHandlerAdapter;
import com.mirolin.mindeye.message.ResponseJsonMessage;
import com.mirolin.mindeye.message.protocal.DispatcherMessage;
import com.mirolin.mindeye.message.protocal.LoginResponseBean;
import com.mirolin.mindeye.message.protocal.NodeInfo;
import com.mirolin.mindeye.message.protocal.QuerySubNodeMessage;
import com.mirolin.mindeye.message.protocal.SubNodeRequest;
import com.mirolin.mindeye.message.protocal.SubNodeResponse;
import com.mirolin.mindeye.message.protocal.User;
import com.mirolin.mindeye.message.protocal.util.JsonUtils;

import java.net.ServerSocket;
import java.util.List;

import org.apache.mina.transport.socket.SocketConnector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.platform.PlatformServer;

/**
 * The three login hops as LoginFlowService drives them, against the stand-in platform.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginHopsTest {
	private PlatformServer platform;
	private ClientConnection connection;
	private LoginControl loginControl;

	@Before
	public void startPlatform() throws Exception {
		platform = new PlatformServer("stubs/platform-data.json");
		// Port 0 lets the platform pick free ports, which are read back with getDispatchPort.
		platform.start(0);
	}

	@After
	public void stopPlatform() {
		if (connection != null) {
			connection.disConnection();
		}
		platform.stop();
	}

	private ClientConnection connect(String ip, int port) {
		ClientConnection c = new ClientConnection();
		c.setServerIP(ip);
		c.setServerPort(port);
		// connection() returns false when the socket cannot be opened; asserting it stops the test
		// at the hop that failed.
		assertTrue(c.connection());
		return c;
	}

	/** Returns the states of the hops run, as "dispatch control login". */
	private String login(String account, String pwd) throws Exception {
		connection = connect(Constant.getIpAddr("dispatch-a.example"), platform.getDispatchPort());
		ConnectionDispatcher dispatcher = new ConnectionDispatcher();
		dispatcher.setClientConnection(connection);
		int state = dispatcher.login(account);
		connection.disConnection();
		// A state other than 1 ends the chain, so the string holds only the hops that ran, e.g.
		// "2" for an unknown account.
		if (state != 1) {
			return "" + state;
		}
		// The control hop connects to the address and port in the dispatch answer, not to a fixed
		// one.
		connection = connect(dispatcher.getDispatcherResult().getAddr(), dispatcher.getDispatcherResult().getPort());
		ConnectionControl control = new ConnectionControl();
		control.setClientConnection(connection);
		int controlState = control.login(account);
		connection.disConnection();
		if (controlState != 1) {
			return state + " " + controlState;
		}
		connection = connect(control.getControlResult().getAddr(), control.getControlResult().getPort());
		loginControl = new LoginControl();
		loginControl.setClientConnection(connection);
		// All three states joined, e.g. "1 1 2" when the first two hops accept and the login
		// server refuses the password.
		return state + " " + controlState + " " + loginControl.login(account, pwd);
	}

	@Test
	public void loginThenQueryChildrenOnTheSameSession() throws Exception {
		assertEquals("1 1 1", login("cs", "DEMO_PASSWORD"));
		LoginResponseBean bean = loginControl.getLoginResponseBean();
		assertEquals("慧眼演示", bean.getRootNodeInfo().getName());
		assertEquals(5, bean.getChildrenInfo().size());
		assertEquals("1111", bean.getAccountRight());
		NodeInfo store = bean.getChildrenInfo().get(4);
		assertEquals("仓库", store.getName());
		assertEquals(1, store.getSubs());
		assertEquals("108.5550", store.getGpsInfo()[1]);

		SubNodeRequest request = new SubNodeRequest();
		request.setNodeID(store.getId());
		request.setNodeType(store.getType());
		QuerySubNodeMessage message = new QuerySubNodeMessage();
		message.setSubNodeRequest(request);
		// The child query goes over the connection the login ran on, so the logged-in session
		// answers it.
		ResponseJsonMessage response = (ResponseJsonMessage) connection.getBaseIoHandlerAdapter().send(message);
		SubNodeResponse sub = (SubNodeResponse) new JsonUtils().json2JavaBean(response.getBody(), SubNodeResponse.class);
		assertEquals(1, sub.getSubNodesList().size());
		NodeInfo device = sub.getSubNodesList().get(0);
		assertEquals("MD0005", device.getDeviceID());
		assertEquals(1, device.getOnline());
		assertEquals(1, device.getSubs());
	}

	@Test
	public void refusals() throws Exception {
		// no such account and an expired one are refused by the dispatch server
		assertEquals("2", login("nobody", "DEMO_PASSWORD"));
		assertEquals("3", login("old_user", "EXPIRED_PASSWORD"));
		// a wrong password by the login server
		assertEquals("1 1 2", login("cs", "WRONG"));
		// A refused password leaves no login response bean behind.
		assertEquals(null, loginControl.getLoginResponseBean());
	}

	private String children(NodeInfo node) {
		SubNodeRequest request = new SubNodeRequest();
		request.setNodeID(node.getId());
		request.setNodeType(node.getType());
		QuerySubNodeMessage message = new QuerySubNodeMessage();
		message.setSubNodeRequest(request);
		return ((ResponseJsonMessage) connection.getBaseIoHandlerAdapter().send(message)).getBody();
	}

	@Test
	public void eachRequestGetsItsOwnReplyOrNone() throws Exception {
		assertEquals("1 1 1", login("cs", "DEMO_PASSWORD"));
		// two screens asking at the same time: each gets the answer to its own request
		final List<NodeInfo> nodes = loginControl.getLoginResponseBean().getChildrenInfo();
		// Reference answers are taken one at a time, before any requests overlap.
		final String first = children(nodes.get(0)), last = children(nodes.get(4));
		// Twenty rounds of two requests in flight on one connection; each caller must get the body
		// for its own node, so replies are paired with their requests rather than the latest one
		// being handed out.
		for (int i = 0; i < 20; i++) {
			final String[] got = new String[1];
			Thread other = new Thread(() -> got[0] = children(nodes.get(0)));
			other.start();
			assertEquals(last, children(nodes.get(4)));
			other.join();
			assertEquals(first, got[0]);
		}
		// a request the login server does not answer (a dispatch request) has no reply, not the last one
		((JsonIoHandlerAdapter) connection.getBaseIoHandlerAdapter()).setTimeout(500L);
		User user = new User();
		user.setAccount("cs");
		DispatcherMessage unanswered = new DispatcherMessage();
		unanswered.setUser(user);
		assertNull(connection.getBaseIoHandlerAdapter().send(unanswered));
		// With the interrupt flag set, send still returns null and leaves the flag set;
		// Thread.interrupted() both checks the flag and clears it for later tests.
		Thread.currentThread().interrupt();
		assertNull(connection.getBaseIoHandlerAdapter().send(unanswered));
		assertTrue(Thread.interrupted());
	}

	@Test
	public void connectorOfAFailedOrRepeatedConnectIsDisposed() throws Exception {
		// A port that was bound and then closed, so nothing listens there and the connect fails.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		ClientConnection c = new ClientConnection();
		c.setServerIP("127.0.0.1");
		c.setServerPort(closed.getLocalPort());
		assertFalse(c.connection());
		assertTrue(c.getConnector().isDisposed());
		// a reconnect of the same connection (VideoCtrlActivity.reConnection) disposes the one before
		connection = connect(Constant.getIpAddr("dispatch-a.example"), platform.getDispatchPort());
		// Calling connection() again on an open connection replaces its connector and disposes the
		// one before.
		SocketConnector before = connection.getConnector();
		assertTrue(connection.connection());
		assertTrue(before.isDisposed());
	}
}
