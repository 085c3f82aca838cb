/*
 * Runs a three-stage login on a worker thread: a dispatch server, then a control server, then a
 * login server. The dispatch server is the first one in serverList that connects. Each later
 * address comes from the previous stage's result, and each finished stage's connection is closed.
 * On success the open login connection and response go into userInfo. Failures are reported as
 * codes: handler gets -1 for unreachable servers plus dispatcher and control codes, while
 * handlerToast_700 gets login codes and 100 for a login exception. setUserInfo and setHandler must
 * be called before run.
 */
package com.mirolin.mindeye.android.ui.service;

import android.os.Handler;

import com.mirolin.mindeye.android.ui.view.Constant;
import com.mirolin.mindeye.android.ui.view.LoginView;
import com.mirolin.mindeye.common.connection.ClientConnection;
import com.mirolin.mindeye.common.service.ConnectionControl;
import com.mirolin.mindeye.common.service.ConnectionDispatcher;
import com.mirolin.mindeye.common.service.LoginControl;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户登录动作服务
 * 
 *
 */
public class LoginFlowService implements Runnable{
	private ClientConnection clientConnection;
	private UserInfo userInfo;
	private Handler handler;
	private Handler handlerToast_700;
	private List<Map<String, String>> serverList = null;
	
	
	/**
	 * Fills in two default dispatch servers only when no list is set yet; the list setter can
	 * replace them.
	 */
	public void setServerList() {
		if(serverList == null) {
			serverList =  new ArrayList<Map<String,String>>();
			Map<String, String> serverInfo = new HashMap<String, String>();
			serverInfo.put("serverIp", "dispatch-a.example");
			serverInfo.put("serverPort", "36000");
			serverList.add(serverInfo);
			
			serverInfo = new HashMap<String, String>();
			serverInfo.put("serverIp", "dispatch-b.example");
			serverInfo.put("serverPort", "36000");
			serverList.add(serverInfo);
		}
	}
	
	public LoginFlowService() {
		super();
		setServerList();
	}

	/**
	 * 
	 * 连接分发服务器
	 * 
	 * @return 是否连接成功
	 */
	public boolean connection() {
		boolean isConn = Boolean.FALSE;
		// A null or empty list means no attempt and a result of false.
		if(serverList==null ||serverList.size() <= 0) {
			return isConn;
		}
		//如果连接服务器失败，轮询使用其他服务器
		for(Map<String, String> serverInfo: serverList) {
				clientConnection = new ClientConnection();
				try {
					clientConnection.setServerIP(Constant.getIpAddr(serverInfo.get("serverIp")));
				} catch (UnknownHostException e) {
					// A failed lookup is only printed; the port is still set and the connection is
					// tried.
					e.printStackTrace();
				}
				clientConnection.setServerPort(Integer.valueOf(serverInfo.get("serverPort")));
				// Stops at the first server that connects; isConn keeps the last attempt's result.
				if((isConn = clientConnection.connection())) {
					break;
				}
		} 
		return isConn;
	}
	
	/**
	 * 根据IP和PORT连接指定服务器
	 * 
	 * @param ip
	 * @param port
	 * @return 是否连接成功
	 */
	public boolean connection(String ip ,int port ) {
		clientConnection = new ClientConnection();
		clientConnection.setServerIP(ip);
		clientConnection.setServerPort(port);
		return clientConnection.connection();
	}
	
	
	/**
	 * 执行登录
	 * 
	 * @param account
	 * @param pwd
	 * @return 是否登录成功
	 */
	public boolean login(String account,String pwd) {
		boolean isLogin = Boolean.FALSE;
		//连接对应的服务器集合
		int state = 0;
		if(!connection()) { //没有得到其中可用的服务器
			// Code -1 means no dispatch server could be reached.
			handler.sendEmptyMessage(-1);
			return isLogin;
		}
		//创建服务器分发
		ConnectionDispatcher serverDispather = new ConnectionDispatcher();
		serverDispather.setClientConnection(clientConnection);
		state = serverDispather.login(account);
		//关闭分发服务器连接
		clientConnection.disConnection();
		// Any dispatcher state other than 1 goes to handler unchanged. State 1 with a dspType
		// other than 0 sends nothing and returns false.
		if(state != 1) {
			handler.sendEmptyMessage(state);
			return Boolean.FALSE;
		}else if(state == 1 &&
						serverDispather.getDispatcherResult().getDspType()==0){
			
			//连接控制服务器
			if(connection(serverDispather.getDispatcherResult().getAddr(),
					      serverDispather.getDispatcherResult().getPort())){
				ConnectionControl connectionControl = new ConnectionControl();
				connectionControl.setClientConnection(clientConnection);
				state = connectionControl.login(account);
				clientConnection.disConnection();
				//如果注册失败，则显示对应错误提示不进行服务器连接流程
				if(state==2){
					handler.sendEmptyMessage(state);
					return Boolean.FALSE;
				}else if(state==3){
					handler.sendEmptyMessage(state);
					return Boolean.FALSE;
				}else if(state==1 &&
						 connection(connectionControl.getControlResult().getAddr(),
								    connectionControl.getControlResult().getPort())) {
					//创建用户登录控制
					LoginControl  loginControl = new LoginControl();
					loginControl.setClientConnection(clientConnection);	
					try {
						state = loginControl.login(account,pwd);
					} catch (Exception e) {
						// An exception during login is reported to the toast handler as code 100,
						// and the connection is closed.
						e.printStackTrace();
						handlerToast_700.sendEmptyMessage(100);
						clientConnection.disConnection();
						return Boolean.FALSE;
					}
					if(state!=1){
						// A failed login code goes to the toast handler rather than to handler.
						handlerToast_700.sendEmptyMessage(state);
						clientConnection.disConnection();
						return Boolean.FALSE;
					}
					System.out.println("LoginView.loginAccount== " + LoginView.loginAccount);
					System.out.println("LoginView.userInfo.getAccount()== " + userInfo.getAccount());
					// Success also requires the account on the login screen to still match this
					// userInfo; otherwise the result is false and no message is sent.
					if(state==1 && 
							   LoginView.loginAccount.equals(userInfo.getAccount())) {
						userInfo.setLoginResponseBean(loginControl.getLoginResponseBean());
						// This connection stays open and is handed to userInfo for later use.
						userInfo.setClientConnection(clientConnection);
						//登录成功
						if(handlerToast_700 != null){
							handlerToast_700.sendEmptyMessage(state);
						}
						isLogin = Boolean.TRUE;
					}
				}else{
					// Control answered another code, or the login server is unreachable.
					handler.sendEmptyMessage(state == 1 ? -1 : state);
				}
			}else{
				// The control server address from the dispatcher could not be reached.
				handler.sendEmptyMessage(-1);
			}
		}
		return isLogin;
	}
	
	
	
	@Override
	public void run() {
		// userInfo must be set before the thread starts, or this line throws NullPointerException.
		login(userInfo.getAccount(), userInfo.getPwd());
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public List<Map<String, String>> getServerList() {
		return serverList;
	}

	public void setServerList(List<Map<String, String>> serverList) {
		this.serverList = serverList;
	}
	
	public void setHandlerToast_700(Handler handler){
		this.handlerToast_700 =handler;
	}
	
	public Handler getHandlerToast_700(){
		return handlerToast_700;
	}
	
	
}
