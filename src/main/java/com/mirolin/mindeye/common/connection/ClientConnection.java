/*
 * Builds and owns one MINA TCP client connection. connection() creates a new connector and adds,
 * in order, a logging filter, the message codec and a keep-alive filter. It picks the message
 * handler from handlerType, blocks until the connect attempt ends, and then passes the session to
 * that handler. Server address, port, timeout, handlerType and the Android Handler must be set
 * before connection() runs, because they are read only there. The keep-alive factory inspects the
 * incoming IoBuffers directly for the keep-alive message id. disConnection() closes the session
 * and disposes the connector.
 */
package com.mirolin.mindeye.common.connection;

import android.os.Handler;
import android.util.Log;

import com.mirolin.mindeye.message.MessageID;
import com.mirolin.mindeye.message.mina.codec.MessageCoderFactory;
import com.mirolin.mindeye.message.protocal.KeepAliveMessage;

import java.net.InetSocketAddress;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.SocketConnector;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * ClientConnection:客户端连接
 */
public class ClientConnection{
    private static final String TAG = "ClientConnection";  
    
    
    //---------------------------------------------------------------TCP长连接--开始
    /*************** 基本参数 **************/
	private String serverIP = "203.0.113.10";
	private int serverPort = 36200;
	/**
	 * Connect timeout in milliseconds: 60 × 1000 = 60000, so 60 seconds.
	 */
	private Long connectionTimeout = 60*1000L;
	
	/*************** 心跳参数 ****************/
	private static final int HEARTBEATRATE = 30;//每30秒发送一次心跳
	private static final int IDLE_TIMEOUT = 30;//空闲为30秒超时
	
	/*************** 连接基本对象 *************/
    private SocketConnector connector;
    private ConnectFuture future;
    private IoSession session;
    
    //处理类型
    private HandlerType handlerType = HandlerType.json;
    
    public static enum HandlerType{
    	text, json, video, voice
    }
    
    private BaseIoHandlerAdapter baseIoHandlerAdapter;

    //---------------------------------------------------------------流  
    private Handler handler;
	
	/**
	 * 连接
	 * @return
	 */
	public boolean connection(){  
		// A fresh connector is built on each call, so the logger, codec and heartbeat filters go
		// into an empty chain. The one an earlier call built is disposed first.
		if(connector!=null){
			connector.dispose();
		}
		connector = new NioSocketConnector();
  
		//TCP配置
		connector.getSessionConfig().setTcpNoDelay(true);
		
		//设置过滤器和心跳
		setFilter(connector);
		setHeartBeat();
		//创建自定义的消息处理类
		setHandler(connector, handlerType);

		
		//设置超时时间
		connector.setConnectTimeoutMillis(connectionTimeout);
		
		// connect only starts the attempt; the future completes later on a MINA thread.
		future = connector.connect(new InetSocketAddress(serverIP, serverPort));
		
		// 等待是否连接成功，相当于是转异步执行为同步执行，如果在connect方法调用后立即执行getSession()方法，此时session还是空的。
		future.awaitUninterruptibly(); 
		
		// On failure the new connector is disposed at once, and the session field keeps whatever
		// an earlier connection left there.
		if(!future.isConnected()){
			connector.dispose();
			return Boolean.FALSE;
		}else{
			// 在connection中取得和该连接对应的session对象
			session = future.getSession();
			// The handler's send methods write through this session, so they can send only after
			// this point.
			baseIoHandlerAdapter.setIoSession(session);
			return Boolean.TRUE;
		}
	}
	
	/**
	 * 断开连接
	 */
	public boolean disConnection(){
		// Returns true only when both a session and a connector exist. It waits at most 1 ms for a
		// pending close, then closes immediately, dropping queued writes, and disposes the
		// connector.
		if(session!=null){
			// 等待连接断开
			session.getCloseFuture().awaitUninterruptibly(1L);
			if(connector!=null){
				// 关闭session
				session.close(true);
				// 释放connector资源
				connector.dispose();
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}
	
	/**
	 * 设置心跳
	 */
	public void setHeartBeat(){
		// The name check keeps a second heartbeat filter off the same chain. A connector built
		// fresh by connection() has none yet.
		if(connector.getFilterChain().get("heartbeat") == null){
		
			//设置心跳时长
			connector.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, IDLE_TIMEOUT);
            KeepAliveMessageFactory heartBeatFactory = new KeepAliveMessageFactoryImpl();  
            KeepAliveRequestTimeoutHandler heartBeatHandler = new KeepAliveRequestTimeoutHandlerImpl();  
            KeepAliveFilter heartBeat = new KeepAliveFilter(heartBeatFactory, IdleStatus.BOTH_IDLE, heartBeatHandler);  
            // Idle events are still passed on, so BaseIoHandlerAdapter.sessionIdle keeps logging
            // them.
            heartBeat.setForwardEvent(true);  
            heartBeat.setRequestInterval(HEARTBEATRATE);  
  
			// Turns on the TCP socket keep-alive option in addition to the protocol-level
			// heartbeat.
			connector.getSessionConfig().setKeepAlive(true);
			connector.getFilterChain().addLast("heartbeat", heartBeat);
		}
	}
	
	/**
	 * 设置过滤器
	 */
	public void setFilter(SocketConnector connector){
		// Filters added with addLast run in that order for incoming data. The heartbeat filter,
		// added later, sits after the codec, so it sees the codec's output, which the factory
		// casts to IoBuffer.
		DefaultIoFilterChainBuilder chain = connector.getFilterChain();  
		//日志
		connector.getFilterChain().addLast( "logger", new LoggingFilter() );
		//编解码工厂类
		chain.addLast("messageChain", new ProtocolCodecFilter(new MessageCoderFactory()));
	}
	
	/**
	 * 设置处理类
	 * @param connector
	 * @param handlerType 处理的消息类型
	 */
	public void setHandler(SocketConnector connector, HandlerType handlerType){
		// A null type or text matches no branch. In that case baseIoHandlerAdapter keeps its
		// earlier value, which is null before any json, video or voice connection.
		if(handlerType != null && handlerType.equals(HandlerType.json)){
			baseIoHandlerAdapter = new JsonIoHandlerAdapter();
		}else if(handlerType != null && handlerType.equals(HandlerType.video)){
			// The video adapter takes the Android Handler when it is built, so setHandler(Handler)
			// must be called before connection().
			baseIoHandlerAdapter = new VideoIoHandlerAdapter(handler);
		}else if(handlerType != null && handlerType.equals(HandlerType.voice)){
			baseIoHandlerAdapter = new VoiceIoHandlerAdapter();
		}
		connector.setHandler(baseIoHandlerAdapter);
	}	
	
	//---------------------------------------------------------------心跳处理类-- 
	private static class KeepAliveMessageFactoryImpl implements KeepAliveMessageFactory {  
       
		/**
         * 是否是心跳请求消息   
         */  
        @Override
        public boolean isRequest(IoSession session, Object message) {  
        	Log.d("heart", "isRequest 0 "+message);
        	
            // The buffer is checked only while the session is reader-idle. Here the id is read
            // after skipping a 4-byte int, so it is taken from bytes 4–5 past the current
            // position. On a match the position is left advanced; on a mismatch it is reset to the
            // mark.
            if (session.isReaderIdle() && message != null) {
                IoBuffer buff = (IoBuffer)message;
                buff.mark();
                buff.getInt();
                int mid = buff.getShort();  
                if (mid == MessageID.KEEP_ALIVE_MSG_ID) {  
                	Log.d(TAG, "send heartbeat[mid:"+mid+"] message package to server"); 
                	Log.d("heart", "isRequest 1");
                    return Boolean.TRUE;  
                }  
                Log.d("heart", "isRequest 2");
                buff.reset();
            }
            return Boolean.FALSE;
        }  

        /**
         * 判断是否心跳消息应答  
         */  
        @Override
        public boolean isResponse(IoSession session, Object message) {  
        	Log.d("heart", "isResponse 0 "+message);
        	
        	// Unlike isRequest, the id is read from the first two bytes. On a match the buffer is
        	// cleared; otherwise reset() restores the position so the handler reads the message
        	// from its start.
        	if (message != null) {
        		IoBuffer buff = (IoBuffer)message;
                 buff.mark();
                 int mid = buff.getShort();  
                 if (mid == MessageID.KEEP_ALIVE_MSG_ID) {  
                 	Log.d(TAG, "received heartbeat[mid:"+mid+"] message package from server"); 
                 	Log.d("heart", "isResponse 1");
                 	buff.clear();
                     return Boolean.TRUE;  
                 }  
                 Log.d("heart", "isResponse 2");
                 buff.reset();          
			}  
            return Boolean.FALSE;
           
        }  

        /**
         * 获取心跳请求
         */
        @Override
        public Object getRequest(IoSession session) {  
        	// flip sets the limit to the bytes written and the position to 0, so the filter sends
        	// the filled part of the buffer.
        	IoBuffer messageBuffer = new KeepAliveMessage().getMessage();
    		//以读模式打开，一定要加上这句话。否则bytebuffer不会有数据  
    		messageBuffer.flip();
            Log.d("heart", "getRequest "+messageBuffer);
            return messageBuffer;  
        }  

        /**
         * 获取心跳应答
         */
        @Override
        public Object getResponse(IoSession session, Object request) {
        	Log.d("heart", "getResponse "+request);
            // Returning null gives the filter no reply to write when the server sends a heartbeat
            // request.
            return null;  
        }  
    }  
	
	/**
	 * 请求超时处理类 
	 */
	private static class KeepAliveRequestTimeoutHandlerImpl implements KeepAliveRequestTimeoutHandler {  

		@Override
		public void keepAliveRequestTimedOut(KeepAliveFilter filter,IoSession session) throws Exception {
			// The timeout is only logged; this handler does not close the session.
			Log.d(TAG, "keepAliveRequestMessageTimeout");
		}  
          
    }
	
	//---------------------------------------------------------------TCP长连接--结束
	
	//---------------------------------------------------------------get set method-- 开始
	public String getServerIP() {
		return serverIP;
	}

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public Long getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(Long connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public SocketConnector getConnector() {
		return connector;
	}

	public void setConnector(SocketConnector connector) {
		this.connector = connector;
	}

	public ConnectFuture getFuture() {
		return future;
	}

	public void setFuture(ConnectFuture future) {
		this.future = future;
	}

	public IoSession getSession() {
		return session;
	}

	public void setSession(IoSession session) {
		this.session = session;
	}

	public HandlerType getHandlerType() {
		return handlerType;
	}

	public void setHandlerType(HandlerType handlerType) {
		this.handlerType = handlerType;
	}

	public BaseIoHandlerAdapter getBaseIoHandlerAdapter() {
		return baseIoHandlerAdapter;
	}

	public void setBaseIoHandlerAdapter(BaseIoHandlerAdapter baseIoHandlerAdapter) {
		this.baseIoHandlerAdapter = baseIoHandlerAdapter;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	//---------------------------------------------------------------get set method-- 结束
}
