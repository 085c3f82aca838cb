package com.mirolin.mindeye.message.mina.connection;

import android.os.Handler;

import com.mirolin.mindeye.common.connection.JsonIoHandlerAdapter;
import com.mirolin.mindeye.message.Message;
import com.mirolin.mindeye.message.mina.codec.MessageCoderFactory;

import java.net.InetSocketAddress;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.SocketConnector;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * Each connectionBinary call builds a fresh connector, filter chain and adapter, and replaces the
 * stored ones.
 */
public class MinaClientConnection {
	private String serverIP = "203.0.113.10";
	private int serverPort = 36200;
	/**
	 * Milliseconds: 1000 * 60 = 60 000 ms, so one connect attempt can block for up to a minute. It
	 * is read only when connectionBinary runs.
	 */
	private long connectionTimeout = 1000l * 60;
	private SocketConnector connector;
	private ConnectFuture future;
	private IoSession session;
	private BinaryMessageIoHandlerAdapter binaryMessageIoHandlerAdapter;
	private JsonIoHandlerAdapter jsonIoHandlerAdapter;
	DefaultIoFilterChainBuilder chain;
	private int current ;
	private Handler voiceHandler;
	/**
	 * Blocks the calling thread until the connect succeeds or times out. Set current and
	 * voiceHandler first, because they are handed to the adapter here and later setter calls do
	 * not reach it. On failure it disposes the new connector, returns false and leaves session
	 * unchanged.
	 */
	public boolean connectionBinary(Handler handler) {
		// 创建客户端连接器.
				connector = new NioSocketConnector(); 
				connector.getSessionConfig().setTcpNoDelay(true);
				chain = connector.getFilterChain();
				// The logger sits ahead of the codec, so in both directions it sees encoded
				// buffers, not Message objects.
				connector.getFilterChain().addLast("logger", new LoggingFilter());

				// 添加二进制消息编解码过滤器.
				chain.addLast("binaryMessageChain",new ProtocolCodecFilter(new MessageCoderFactory()));
				
				binaryMessageIoHandlerAdapter = new BinaryMessageIoHandlerAdapter(handler,current);
				binaryMessageIoHandlerAdapter.setVoiceHandler(voiceHandler);

				// 添加业务逻辑处理器类 
				connector.setHandler(binaryMessageIoHandlerAdapter); 
				
				connector.setConnectTimeoutMillis(connectionTimeout);
				 
				// 创建链接.
				future = connector.connect(new InetSocketAddress(serverIP, serverPort));
				
				// 等待是否连接成功,相当于是转异步执行为同步执行.这里等待是否连接成功.
				future.awaitUninterruptibly();
				
				// 链接对象,连接成功建立通信后,相应的信息保存在session里面.
				if (!future.isConnected()) { 
					connector.dispose();
					return false;
				} else {
					session = future.getSession();
					return true;
				}
	}
	
	/**
	 * Every send method needs connectionBinary to have run, or the adapter set through its setter;
	 * before that the adapter field is null.
	 */
	public Message sendBinary(Message msg) { 
		// The adapter is rebound to the current session on each call, so a reconnect takes effect
		// on the next send.
		binaryMessageIoHandlerAdapter.setIoSession(session);
		return binaryMessageIoHandlerAdapter.sendBinary(msg);
	}
	
	public void sendData(Message msg) { 
		binaryMessageIoHandlerAdapter.setIoSession(session);
		binaryMessageIoHandlerAdapter.sendData(msg);
	}
	
	public void send(Message msg) { 
		// There is no rebind here, so this uses whatever session an earlier sendBinary or sendData
		// call bound.
		binaryMessageIoHandlerAdapter.send(msg);
	}

	/**
	 * mina断开客户端与服务端的链接.
	 */
	public boolean close(Handler handler) {
		// The close handler is registered before the close, so it is in place when the session
		// closes. close(true) closes at once, without waiting for queued writes.
		if (binaryMessageIoHandlerAdapter!=null&&binaryMessageIoHandlerAdapter.getIoSession()!=null) {
			binaryMessageIoHandlerAdapter.setCloseHandler(handler);
			binaryMessageIoHandlerAdapter.getIoSession().close(true);
		}
		if (session != null) {
			// 短暂等待关闭[close方法异步的].
			session.getCloseFuture().awaitUninterruptibly(1);
			
			if (connector != null) {
				connector.dispose();
				return true;
			}
		}

		return false;
	}
	
	/**
	 * mina断开客户端与服务端的链接.
	 */
	public boolean close() {
		if (binaryMessageIoHandlerAdapter!=null&&binaryMessageIoHandlerAdapter.getIoSession()!=null) {
			binaryMessageIoHandlerAdapter.getIoSession().close(true);
		}
		if (session != null) {
			// 短暂等待关闭[close方法异步的].
			session.getCloseFuture().awaitUninterruptibly(1);
			
			if (connector != null) {
				connector.dispose();
				return true;
			}
		}

		return false;
	}

	/**
	 * @return the connectionTimeout
	 */
	public Long getConnectionTimeout() {
		return connectionTimeout;
	}

	/**
	 * @param connectionTimeout the connectionTimeout to set
	 */
	public void setConnectionTimeout(Long connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	/**
	 * @return the serverIP
	 */
	public String getServerIP() {
		return serverIP;
	}

	/**
	 * @param serverIP the serverIP to set
	 */
	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	/**
	 * @return the serverPort
	 */
	public int getServerPort() {
		return serverPort;
	}

	/**
	 * @param serverPort the serverPort to set
	 */
	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	/**
	 * @return the binaryMessageIoHandlerAdapter
	 */
	public BinaryMessageIoHandlerAdapter getBinaryMessageIoHandlerAdapter() {
		return binaryMessageIoHandlerAdapter;
	}

	/**
	 * @param binaryMessageIoHandlerAdapter the binaryMessageIoHandlerAdapter to set
	 */
	public void setBinaryMessageIoHandlerAdapter(
			BinaryMessageIoHandlerAdapter binaryMessageIoHandlerAdapter) {
		this.binaryMessageIoHandlerAdapter = binaryMessageIoHandlerAdapter;
	}

	/**
	 * @return the connector
	 */
	public SocketConnector getConnector() {
		return connector;
	}

	/**
	 * @param connector the connector to set
	 */
	public void setConnector(SocketConnector connector) {
		this.connector = connector;
	}

	/**
	 * @return the future
	 */
	public ConnectFuture getFuture() {
		return future;
	}

	/**
	 * @param future the future to set
	 */
	public void setFuture(ConnectFuture future) {
		this.future = future;
	}

	/**
	 * @return the session
	 */
	public IoSession getSession() {
		return session;
	}

	/**
	 * @param session the session to set
	 */
	public void setSession(IoSession session) {
		this.session = session;
	}

	/**
	 * @return the current
	 */
	public int getCurrent() {
		return current;
	}

	/**
	 * @param current the current to set
	 */
	public void setCurrent(int current) {
		this.current = current;
	}

	/**
	 * @return the voiceHandler
	 */
	public Handler getVoiceHandler() {
		return voiceHandler;
	}

	/**
	 * @param voiceHandler the voiceHandler to set
	 */
	public void setVoiceHandler(Handler voiceHandler) {
		this.voiceHandler = voiceHandler;
	}
	
}
