/*
 * Base handler for the client's MINA sessions. It logs errors, idle and open events, and when a
 * session closes it removes the "userInfo" entry from the shared TempValue map. Subclasses supply
 * send and sendBinary. ClientConnection hands the connected session to the handler through
 * setIoSession, and the subclasses' writes go through that session.
 */
package com.mirolin.mindeye.common.connection;

import android.util.Log;

import com.mirolin.mindeye.android.store.TempValue;
import com.mirolin.mindeye.message.Message;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

/**
 * 消息处理基类
 */
public abstract class BaseIoHandlerAdapter extends IoHandlerAdapter{
	public static final String ENCODING = "UTF-8"; 
    private static final String TAG = "BaseIoHandlerAdapter";  
    
	/**
	 * Null until ClientConnection.connection() succeeds and calls setIoSession.
	 * JsonIoHandlerAdapter.send returns null while it is null, and
	 * VideoIoHandlerAdapter.sendBinary writes nothing.
	 */
	public IoSession ioSession = null;

	/**
	 * 异常处理
	 */
	@Override
	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		super.exceptionCaught(session, cause);
		Log.d(TAG, "client socket error: "+cause.getMessage());
	}
	
	
	/**
	 * 关闭连接
	 */
	@Override
	public void sessionClosed(IoSession session) throws Exception {
		super.sessionClosed(session);
		Log.d(TAG, "client disconnect");
		//清空个人信息
		clearData();
	}

	/**
	 * 清空个人信息数据
	 */
	private void clearData() {
		// Runs on every session close, so cached user data never outlives the connection. When the
		// key is absent, nothing is removed.
		if(TempValue.getTempMap().containsKey("userInfo")){
			TempValue.getTempMap().remove("userInfo");
		}
	}	
	
	
	/**
	 * 会话空闲
	 */
	@Override
	public void sessionIdle(IoSession session, IdleStatus status)
			throws Exception {
		super.sessionIdle(session, status);
		Log.d(TAG, "session idle: "+ status.toString());
	}
	
	
	/**
	 * 连接服务器
	 */
	@Override
	public void sessionOpened(IoSession session) throws Exception {
		super.sessionOpened(session);
		Log.d(TAG, "create connection to server: "+session.getRemoteAddress());
	}
	
	
    
	/**
	 * 发送TCP协议消息
	 * @param message
	 * @return
	 */
	public abstract Message send(Message message);
	
	
	/**
	 * 发送流消息
	 * @param message
	 */
	public abstract void sendBinary(Message message);

	public IoSession getIoSession() {
		return ioSession;
	}

	public void setIoSession(IoSession ioSession) {
		this.ioSession = ioSession;
	}
	
	
	
}
