/*
 * Sends a DispatcherMessage that carries only the account over the set ClientConnection. When the
 * response state is 1, it parses the JSON body into a DispatcherResult, which getDispatcherResult
 * then returns. It also writes that result's account type into the shared TempValue map under
 * accountType. ConnectionControl.login and LoginControl.login both read that entry, so this login
 * must succeed before either of them runs. setClientConnection must be called first.
 */
package com.mirolin.mindeye.common.service;

import android.util.Log;

import com.mirolin.mindeye.android.store.TempValue;
import com.mirolin.mindeye.common.connection.ClientConnection;
import com.mirolin.mindeye.message.ResponseJsonMessage;
import com.mirolin.mindeye.message.protocal.DispatcherMessage;
import com.mirolin.mindeye.message.protocal.DispatcherResult;
import com.mirolin.mindeye.message.protocal.User;
import com.mirolin.mindeye.message.protocal.util.JsonUtils;

/**dispatcher服务器请求
 * 
 * 
 *
 */
public class ConnectionDispatcher {
	
	private static final String TAG = "ConnectionDispatcher";
	//连接
	private ClientConnection clientConnection;
	//请求结果
	private DispatcherResult dispatcherResult=null;
	
	
	/**登录处理
	 * @param account 账号
	 * @return -1: 无响应，否则返回响应状态（1: 成功）
	 */
	public int login(String account){
		//封装请求对象
		User u = new User();
		u.setAccount(account);
		//mindeye 类型
		DispatcherMessage dispatcherMessage = new DispatcherMessage();
		dispatcherMessage.setUser(u);
		//发送请求
		ResponseJsonMessage responseJsonMessage = (ResponseJsonMessage) this.clientConnection.getBaseIoHandlerAdapter().send(dispatcherMessage);
		
		// -1 means send returned null; any other value is the response state, and only a state of
		// 1 leads to parsing the body.
		byte responseStat=-1;
		if(responseJsonMessage!=null){//请求成，有响应
			JsonUtils jsonUtils = new JsonUtils();
			if(responseJsonMessage.getResponseState() == 1){//请求成功1收到了响应
				Log.d(TAG, responseJsonMessage.getBody());
				dispatcherResult = (DispatcherResult) jsonUtils.json2JavaBean(responseJsonMessage.getBody(), DispatcherResult.class);
				// The null check stops an empty parse from overwriting the shared accountType
				// entry.
				if(dispatcherResult!=null)
				TempValue.getTempMap().put("accountType", dispatcherResult.getAccountType());//临时变量
			}
			if (dispatcherResult != null) {
				this.setDispatcherResult(dispatcherResult);
			}
			responseStat=responseJsonMessage.getResponseState();
		}
			
		return responseStat;
	}

	public DispatcherResult getDispatcherResult() {
		return dispatcherResult;
	}
	public void setDispatcherResult(DispatcherResult dispatcherResult) {
		this.dispatcherResult = dispatcherResult;
	}
	public ClientConnection getClientConnection() {
		return clientConnection;
	}
	public void setClientConnection(ClientConnection clientConnection) {
		this.clientConnection = clientConnection;
	}
}
