package com.mirolin.mindeye.common.connection;

import android.util.Log;

import com.mirolin.mindeye.message.Message;
import com.mirolin.mindeye.message.ResponseJsonMessage;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;

/**
 * 
 * TCP连接消息中心
 *
 */
public class JsonIoHandlerAdapter extends TextIoHandlerAdapter {

    private static final String TAG = "JsonIoHandlerAdapter";
    private ResponseJsonMessage responseJsonMessage;
    //---------------------------------------------------------------监视对象 开始 
    private Object packetMonitor = new Object(); 
    /**
     * 10 * 1000 = 10000 ms that send() blocks while waiting for a reply.
     */
    private Long timeout = 10*1000L;//等待响应的超时时间,10秒
    //---------------------------------------------------------------监视对象 结束

    /**
     * 接受TCP协议
     */
	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {
		super.messageReceived(session, message);
		
		// Clears the stored reply for a null message or a closing session. A non-null message is
		// still parsed below and replaces it.
		if(message == null || session.isClosing()){
			responseJsonMessage = null;
		}
		
		handlerReceiveMessage(message);
		
		//唤醒线程
		synchronized(packetMonitor){
	    	// Wakes the thread blocked in send(); send() lets one request wait at a time.
	    	packetMonitor.notifyAll();
	    }
	}
	
	/**
	 * 分析接收到的数据
	 * @param message
	 * @throws CharacterCodingException 
	 */
	public void handlerReceiveMessage(Object message) throws CharacterCodingException {
		if(message!=null){
			//转成IoBuffer  
			IoBuffer ioBuffer = (IoBuffer)message;
			//标记位置  
			ioBuffer.mark();
			
			// Header layout: short mid, byte type, byte body protocol, long requestId, byte state
			// (13 bytes), then the UTF-8 body up to the first zero byte or the limit.
			short mid = ioBuffer.getShort();
			int messageLength = 0;
			long requestId = 0;
			byte responseState = 0;
			byte messageType = 0;
			byte bodyProtocolType = 0;
			
			ResponseJsonMessage responseJsonMessage = new ResponseJsonMessage(mid, 1024);

			System.out.println("JsonIoHandlerAdapter==================mid " + mid);
			
			// The buffer limit counts the whole frame, header included, not just the body.
			messageLength = ioBuffer.limit();
			responseJsonMessage.setMessageLength(messageLength);
			
			//消息类型
			messageType = ioBuffer.get();
			responseJsonMessage.setMessageType(messageType);
			
			//消息体数据协议类型
			bodyProtocolType = ioBuffer.get();
			responseJsonMessage.setBodyProtocolType(bodyProtocolType);
			
			//序列号ID
			requestId = ioBuffer.getLong();
			responseJsonMessage.setRequestId(requestId);
			
			//响应状态
			responseState = ioBuffer.get();
			responseJsonMessage.setResponseState(responseState);
			
			
			CharsetDecoder cd = Charset.forName(ENCODING).newDecoder();
			String body = ioBuffer.getString(cd);
			responseJsonMessage.setBody(body);
			
			System.out.println("JsonIoHandlerAdapter==================s " + body);
            
			this.responseJsonMessage = responseJsonMessage;
		}
	}
	

	/**
	 * 发送TCP协议消息
	 * @param message
	 * @return
	 */
	public synchronized Message send(Message message) {
		//写流message是IoBuffer对象
		IoBuffer messageBuffer = message.getMessage();
		//以读模式打开，一定要加上这句话。否则bytebuffer不会有数据  
		messageBuffer.flip();
		//开启获取数据的等待线程
        synchronized(packetMonitor){
		// Written while holding the monitor, so a fast reply cannot notify before the wait.
		// With no session, nothing is written and null is returned at once.
		responseJsonMessage = null;
		if(ioSession==null){
			return null;
		}
		ioSession.write(messageBuffer);
        	try{
        		Log.d(TAG, "receive package timeout 0");
        		// Returns early on any notify. On timeout it returns null, as the earlier reply
        		// was cleared before the write.
        		packetMonitor.wait(timeout);
        		Log.d(TAG, "receive package timeout 1");
        	} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				Log.d(TAG, "receive package timeout");
			}	
        }
		return responseJsonMessage;
	}


	/**
	 * 发送流消息
	 * @param message
	 */
	public void sendBinary(Message message) {
		
	}


	public Long getTimeout() {
		return timeout;
	}


	public void setTimeout(Long timeout) {
		this.timeout = timeout;
	}	  

}
