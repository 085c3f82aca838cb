/*
 * Requests video for a device channel node and then opens the stream through a shared client
 * connection. The constructor sends a video-apply request right away and keeps the returned
 * address, session and connection type. show() later uses those to close any active binary
 * connection on a client taken from the shared temporary map and reconnect it. It then sends
 * either a relay watch request (type "0") or a direct view request (types "1" and "2"). show()
 * therefore does nothing unless the apply in the constructor succeeded.
 */
package com.mirolin.mindeye.android.service;

import android.os.Handler;
import android.util.Log;

import com.mirolin.mindeye.android.store.TempValue;
import com.mirolin.mindeye.android.ui.service.UserInfo;
import com.mirolin.mindeye.common.connection.ClientConnection;
import com.mirolin.mindeye.message.ResponseJsonMessage;
import com.mirolin.mindeye.message.protocal.NodeInfo;
import com.mirolin.mindeye.message.protocal.VideoApplyMessage;
import com.mirolin.mindeye.message.protocal.VideoApplyRequest;
import com.mirolin.mindeye.message.protocal.VideoApplyResponse;
import com.mirolin.mindeye.message.protocal.VideoDirectViewMessage;
import com.mirolin.mindeye.message.protocal.VideoDirectViewReq;
import com.mirolin.mindeye.message.protocal.VideoViewMessage;
import com.mirolin.mindeye.message.protocal.VideoWatchRequest;
import com.mirolin.mindeye.message.protocal.util.JsonUtils;
import com.mirolin.mindeye.message.service.MindeyeClient;

public class VideoView {
	private static final String TAG = "VideoView";

	/**
	 * Static, so every instance shares one flag. show() sets it to true and uses it as the
	 * condition of its wait-for-close loop.
	 */
	public static boolean isConnect = false;// 记录是否连接标记
	
	/**
	 * Used in place of a loopback address returned by the server.
	 */
	private String defaultServer = "203.0.113.10";
	/**
	 * 界面交互Handler
	 */
	private Handler handler;

	/**
	 * 语音Handler
	 */
	private Handler voiceHandler;

	/**
	 * 服务连接通道实体
	 */
	public MindeyeClient vmindeyeClient;

	/**
	 * 链接目前管理
	 */
	private ClientConnection clientConnection;

	/**
	 * 节点信息
	 */
	private NodeInfo nodeInfo;

	/**
	 * 视频申请应答实体
	 */
	private VideoApplyResponse videoApplyResponse;

	/**
	 * 用户信息
	 */
	private UserInfo userInfo;

	/**
	 * 打开视频标识
	 */
	private int current = 0;

	/**
	 * 连接类型
	 */
	private String connectionType;

	/**
	 * 设备视频状态查询相关功能实现类
	 * 
	 * @param handler
	 *            页面句柄
	 * @param clientConnection
	 *            服务连接
	 * @param nodeInfo
	 *            节点信息
	 */
	public VideoView(Handler handler, ClientConnection clientConnection,
			NodeInfo nodeInfo) {
		this.handler = handler;
		this.clientConnection = clientConnection;
		this.nodeInfo = nodeInfo;
		// Sends the apply request synchronously, on whatever thread builds this object, before the
		// user info is read.
		getChannelInfo(nodeInfo);
		// The field is always null at this point, so the user info is always read from the shared
		// map under "userInfo".
		if (userInfo == null) {
			userInfo = (UserInfo) TempValue.getTempMap().get("userInfo");
		}
	}

	/**
	 * 发送视频申请的指令到服务器
	 * 
	 * @param nodeInfo
	 *            节点信息
	 */
	public void getChannelInfo(NodeInfo nodeInfo) {
		// Only nodes of type 3 are sent a request. For any other node, or a null node, the
		// response fields stay null and show() later does nothing.
		if (nodeInfo != null && nodeInfo.getType() == 3) {

			VideoApplyRequest videoApplyRequest = new VideoApplyRequest();
			videoApplyRequest.setChannelNo(nodeInfo.getChannelNo());
			videoApplyRequest.setConnectType(0);
			videoApplyRequest.setDeviceID(nodeInfo.getDeviceID());
			videoApplyRequest.setStreamType(1);

			VideoApplyMessage videoApplyMessage = new VideoApplyMessage();
			videoApplyMessage.setVideoApplyRequest(videoApplyRequest);

			// A blocking send through the connection's IO handler; the reply is cast to a JSON
			// response message.
			ResponseJsonMessage responseJsonMessage = (ResponseJsonMessage) clientConnection
					.getBaseIoHandlerAdapter().send(videoApplyMessage);

			JsonUtils jsonUtils = new JsonUtils();
			if (null != responseJsonMessage) {
				try {
					if (responseJsonMessage.getResponseState() == 1) {
						Log.d(TAG, responseJsonMessage.getBody());
						videoApplyResponse = (VideoApplyResponse) jsonUtils
								.json2JavaBean(responseJsonMessage.getBody(),
										VideoApplyResponse.class);

						if (videoApplyResponse != null) {
							connectionType = videoApplyResponse.getConnectType();
						}
					} else {
						// Any state other than 1 is forwarded as the "what" of an empty message,
						// so the page handler decides how to present it. For example, state 2
						// arrives as message 2.
						handler.sendEmptyMessage(responseJsonMessage.getResponseState());
					}
				} catch (Exception e) {
				 // A parsing failure is only printed and leaves the response and connection type
				 // unset.
				 e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 打开视频链接
	 */
	public void connection(MindeyeClient mindeyeClient,String ip,int port,Handler handler){
		// A loopback address from the server is swapped for the default host so the device doesn't
		// try to connect to itself.
		if("127.0.0.1".equals(ip) || "localhost".equals(ip))
		{
			mindeyeClient.setServerIP(defaultServer);
		}
		else
		{
			mindeyeClient.setServerIP(ip);
		}
		mindeyeClient.setServerPort(port);
		// Passes whatever voice handler was set through setVoiceHandler, which is null if it was
		// never set.
		mindeyeClient.setVoiceHandler(voiceHandler);
		mindeyeClient.connectionBinary(handler);
	}
	
	/**
	 * 为实时通道发送指令
	 */
	public void show(Handler handler) {
		// Both the parsed response and its connection type are required; a type other than "0",
		// "1" or "2" also leads to nothing being sent.
		if (videoApplyResponse!=null && connectionType!=null) {
			final String relay = "0";// 中转
			if (relay.equals(connectionType)) {
				System.out.println("-------- 中转连接");
				vmindeyeClient = (MindeyeClient)TempValue.getTempMap().get("vmindeyeClient");
				isConnect = true;
				// Repeats close-then-sleep 200 ms while the connector is active. The loop ends
				// only once the connector is null or inactive, so the reconnect below starts from
				// a closed channel.
				while (isConnect) {
					System.out.println("vmindeyeClient--------VideoView.isConnect " +isConnect);
					if (vmindeyeClient.getConnector()!=null&&vmindeyeClient.getConnector().isActive()) {
						vmindeyeClient.close();
						System.out.println("vmindeyeClient--------Connector().isActive()");
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}else {
						isConnect = false;
					}
				}
				// Marks the client with this view's current value before reconnecting.
				vmindeyeClient.setCurrent(current);
				connection(vmindeyeClient, videoApplyResponse.getIP(), videoApplyResponse.getPort(),handler);
				
				// The relay path identifies the stream by the session ID from the apply response.
				VideoWatchRequest videoWatchRequest = new VideoWatchRequest();
				videoWatchRequest.setAccount(userInfo.getAccount());
				videoWatchRequest.setSessionID(videoApplyResponse.getSessionID());

				VideoViewMessage videoViewMessage = new VideoViewMessage();
				videoViewMessage.setVideoWatchRequest(videoWatchRequest);

				vmindeyeClient.sendBinary(videoViewMessage);
				
			} else if(("1".equals(connectionType))||("2".equals(connectionType))) {
				if(("1".equals(connectionType))){
					System.out.println("-------- 外网直连");
				}else if(("2".equals(connectionType))){
					System.out.println("-------- 内网直连");
				}
				vmindeyeClient = (MindeyeClient)TempValue.getTempMap().get("vmindeyeClient");
				isConnect = true;
				while (isConnect) {
					System.out.println("vmindeyeClient--------VideoView.isConnect " +isConnect);
					if (vmindeyeClient.getConnector()!=null&&vmindeyeClient.getConnector().isActive()) {
						vmindeyeClient.close();
						System.out.println("vmindeyeClient--------Connector().isActive()");
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}else {
						isConnect = false;
					}
				}
				vmindeyeClient.setCurrent(current);
				connection(vmindeyeClient, videoApplyResponse.getIP(), videoApplyResponse.getPort(),handler);
				
				VideoDirectViewReq videoDirectViewReq = new VideoDirectViewReq();
				videoDirectViewReq.setAccount(userInfo.getAccount());
				videoDirectViewReq.setChannelNo(String.valueOf(nodeInfo.getChannelNo()));
				videoDirectViewReq.setDeviceID(nodeInfo.getDeviceID());
				// Stream type 1, the same value sent in the apply request.
				videoDirectViewReq.setStreamType("1");

				VideoDirectViewMessage videoDirectViewMessage = new VideoDirectViewMessage();
				videoDirectViewMessage.setVideoDirectViewReq(videoDirectViewReq);


				 vmindeyeClient.sendBinary(videoDirectViewMessage);
			}
		}
	}

	public MindeyeClient getVmindeyeClient() {
		return vmindeyeClient;
	}

	public void setVmindeyeClient(MindeyeClient vmindeyeClient) {
		this.vmindeyeClient = vmindeyeClient;
	}

	public int getCurrent() {
		return current;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public String getConnectionType() {
		return connectionType;
	}

	public void setConnectionType(String connectionType) {
		this.connectionType = connectionType;
	}

	public Handler getVoiceHandler() {
		return voiceHandler;
	}

	public void setVoiceHandler(Handler voiceHandler) {
		this.voiceHandler = voiceHandler;
	}
}
