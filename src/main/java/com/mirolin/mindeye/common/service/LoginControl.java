/*
 * Performs the device login by building a LoginRequestBean from the account, the MD5.MD5Encode
 * form of the password, and the accountType stored in TempValue. It sends this as a LoginMessage
 * over the set ClientConnection. When the response state is 1, it parses the JSON body into a
 * LoginResponseBean, which getLoginResponseBean then returns. ConnectionDispatcher.login writes
 * the accountType entry, so it must run first, and setClientConnection must be called before this.
 */
package com.mirolin.mindeye.common.service;

import android.util.Log;

import com.mirolin.mindeye.android.store.TempValue;
import com.mirolin.mindeye.common.connection.ClientConnection;
import com.mirolin.mindeye.message.ResponseJsonMessage;
import com.mirolin.mindeye.message.protocal.LoginMessage;
import com.mirolin.mindeye.message.protocal.LoginRequestBean;
import com.mirolin.mindeye.message.protocal.LoginResponseBean;
import com.mirolin.mindeye.message.protocal.util.JsonUtils;
import com.mirolin.mindeye.message.protocal.util.MD5;

/**前端的设备登录控制服务
 * 
 */
public class LoginControl {
	
	private static final String TAG = "LoginControl";
	//连接
	private ClientConnection clientConnection;
	//请求收到的东东
	private LoginResponseBean loginResponseBean;

	/**登录处理
	 * @param account 账号
	 * @param pwd 密码
	 * @return -1: 无响应，否则返回响应状态（1: 成功）
	 */
	public int login(String account,String pwd){
		//封装请求对象
		LoginRequestBean u = new LoginRequestBean();
		u.setAccount(account);
		// Only the encoded password goes into the request; the plain string is not kept in this
		// class.
		u.setPwd(MD5.MD5Encode(pwd));
		// A missing accountType entry makes this unboxing throw NullPointerException.
		int accountType=(Integer)TempValue.getTempMap().get("accountType");
		u.setAccountType(accountType);
		//mindeye 类型
		LoginMessage loginMessage = new LoginMessage();
		loginMessage.setLoginRequestBean(u);
		//发送请求
		ResponseJsonMessage responseJsonMessage = (ResponseJsonMessage) this.clientConnection.getBaseIoHandlerAdapter().send(loginMessage);
		
		// This stays -1 only when there is no response at all; any other state, including a
		// failure, is returned as is.
		byte responseStat=-1;
		if(responseJsonMessage!=null){//请求成,有响应
			JsonUtils jsonUtils = new JsonUtils();//字符串转换工具
			if(responseJsonMessage.getResponseState() == 1){//请求成功1收到了响应
				Log.d(TAG, responseJsonMessage.getBody());
				loginResponseBean = (LoginResponseBean) jsonUtils.json2JavaBean(responseJsonMessage.getBody(), LoginResponseBean.class);
			}
			if (loginResponseBean != null) {
				this.setLoginResponseBean(loginResponseBean);
			}
			responseStat=responseJsonMessage.getResponseState();
		}
			
		return responseStat;
	}

	public LoginResponseBean getLoginResponseBean() {
		return loginResponseBean;
	}
	public void setLoginResponseBean(LoginResponseBean loginResponseBean) {
		this.loginResponseBean = loginResponseBean;
	}
	public ClientConnection getClientConnection() {
		return clientConnection;
	}
	public void setClientConnection(ClientConnection clientConnection) {
		this.clientConnection = clientConnection;
	}
	
}
