/*
 * Sends a ControlMessage with the account and the stored account type over the set
 * ClientConnection. When the response state is 1, it parses the JSON body into a ControlResult,
 * which getControlResult then returns. setClientConnection must be called first, and
 * ConnectionDispatcher.login must already have put the accountType entry into TempValue.
 */
package com.mirolin.mindeye.common.service;

import android.util.Log;

import com.mirolin.mindeye.android.store.TempValue;
import com.mirolin.mindeye.common.connection.ClientConnection;
import com.mirolin.mindeye.message.ResponseJsonMessage;
import com.mirolin.mindeye.message.protocal.ControlMessage;
import com.mirolin.mindeye.message.protocal.ControlResult;
import com.mirolin.mindeye.message.protocal.User;
import com.mirolin.mindeye.message.protocal.util.JsonUtils;

/**共享桌面的服务请求
 * 
 * 
 *
 */
public class ConnectionControl {
	
	private static final String TAG = "ConnectionControl";
	//连接
	private ClientConnection clientConnection;
	//请求结果
	private ControlResult controlResult=null;
	
	
	/**登录处理
	 * @param account 账号
	 * @return -1: 无响应，否则返回响应状态（1: 成功）
	 */
	public int login(String account){
		//封装请求对象
		User u = new User();
		u.setAccount(account);
		// Unboxing throws NullPointerException if no accountType entry has been stored yet.
		int accountType=(Integer)TempValue.getTempMap().get("accountType");
		u.setAccountType(accountType);
		//mindeye 类型
		ControlMessage controlMessage = new ControlMessage();
		controlMessage.setUser(u);
		//发送请求
		ResponseJsonMessage responseJsonMessage = (ResponseJsonMessage) this.clientConnection.getBaseIoHandlerAdapter().send(controlMessage);
		
		// This stays -1 only when send returned null; otherwise it takes the server's state, even
		// when that state is not 1.
		byte responseStat=-1;
		if(responseJsonMessage!=null){//请求成，有响应
			JsonUtils jsonUtils = new JsonUtils();
			if(responseJsonMessage.getResponseState() == 1){//请求成功1收到了响应
				Log.d(TAG, responseJsonMessage.getBody());
				controlResult = (ControlResult) jsonUtils.json2JavaBean(responseJsonMessage.getBody(), ControlResult.class);
			}
			// If nothing was parsed on this call, getControlResult keeps returning the result from
			// an earlier call.
			if (controlResult != null) {
				this.setControlResult(controlResult);
			}
			responseStat=responseJsonMessage.getResponseState();
		}
			
		return responseStat;
	}

	public ControlResult getControlResult() {
		return controlResult;
	}
	public void setControlResult(ControlResult controlResult) {
		this.controlResult = controlResult;
	}
	public ClientConnection getClientConnection() {
		return clientConnection;
	}
	public void setClientConnection(ClientConnection clientConnection) {
		this.clientConnection = clientConnection;
	}
}
