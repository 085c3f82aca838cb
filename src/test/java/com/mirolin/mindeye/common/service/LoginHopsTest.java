package com.mirolin.mindeye.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mirolin.mindeye.android.ui.view.Constant;
import com.mirolin.mindeye.common.connection.ClientConnection;
import com.mirolin.mindeye.message.ResponseJsonMessage;
import com.mirolin.mindeye.message.protocal.LoginResponseBean;
import com.mirolin.mindeye.message.protocal.NodeInfo;
import com.mirolin.mindeye.message.protocal.QuerySubNodeMessage;
import com.mirolin.mindeye.message.protocal.SubNodeRequest;
import com.mirolin.mindeye.message.protocal.SubNodeResponse;
import com.mirolin.mindeye.message.protocal.util.JsonUtils;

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
		if (state != 1) {
			return "" + state;
		}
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
		assertEquals(null, loginControl.getLoginResponseBean());
	}
}
