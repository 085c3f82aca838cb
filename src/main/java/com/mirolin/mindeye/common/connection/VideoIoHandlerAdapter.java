/*
 * Receives video frame messages over MINA and shows them on an Android Handler. Each message is
 * parsed as a 20-byte header followed by H.264 data. The data is decoded by an X264Com coder into
 * 3-byte BGR pixels, which are turned into an ARGB Bitmap and posted to the Handler with what = 1.
 * The coder is created in the constructor and released in sessionClosed. sendBinary writes flipped
 * buffers to the injected session, and send always returns null.
 */
package com.mirolin.mindeye.common.connection;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.mirolin.mindeye.message.Message;
import com.mirolin.mindeye.message.MessageID;

import me.cyvavan.vplayer.X264Com;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;

/**
 * 
 * TCP连接消息中心
 * 
 */
public class VideoIoHandlerAdapter extends BinaryIoHandlerAdapter{
	private static final String TAG = "VideoIoHandlerAdapter";  
	
	private int coderId;
	private X264Com x264Com;
	private String time;
	private Bitmap bmp;  
	private Handler handler;
	
	public VideoIoHandlerAdapter(Handler handler) {
		this.handler = handler;
		//初始化视频解码编码器
		initX264Com();
	}
	
	/**
	 * 发送TCP协议消息
	 * @param message
	 * @return
	 */
	public Message send(Message message) {
		return null;
	}

	/**
	 * 发送流消息
	 * @param message
	 */
	public void sendBinary(Message message) {
		//写流message是IoBuffer对象
		IoBuffer messageBuffer = message.getMessage();
		//以读模式打开，一定要加上这句话。否则bytebuffer不会有数据  
		messageBuffer.flip();
		if(ioSession!=null){
			ioSession.write(messageBuffer);
		}
	}
	/**
	 * 接受TCP协议
	 */
	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {
		super.messageReceived(session, message);
		handlerReceiveMessage(session, message);
	}
	
	/**
	 * super is not called, so for video sessions the base class's close log and "userInfo" removal
	 * do not run.
	 */
	@Override
	public void sessionClosed(IoSession session) throws Exception {
		//释放解码器
		releaseX264ComCoder();
	}
	
	/**
	 * 处理返回的帧数据
	 * @param message
	 */
	public void handlerReceiveMessage(IoSession session, Object message) {
		//转成IoBuffer  
		IoBuffer ioBuffer = (IoBuffer)message;
		int time_year = 0,
			time_month =0,
			time_day = 0,
			time_hour = 0,
			time_minute = 0,
			time_second = 0,
			time_mSecond = 0,
			codecType = 0,
			isKey = 0,
			imgWidth = 0,
			imgHeigth = 0,
			frameRate = 0;
		byte[] videoData;
		
		//标记位置  
		ioBuffer.mark();
        // The limit is used as the total size, so the payload length below assumes reading starts
        // at position 0.
        int size = ioBuffer.limit();     
		
		// The id, message type and protocol type take 4 bytes and are read for every message. Only
		// the video id goes on to parse the rest of the header.
		int mid = ioBuffer.getShort();
		byte messageType = ioBuffer.get();
		byte bodyProtocolType = ioBuffer.get();
		
		//mid为1504表示是视频数据帧
		if(mid == MessageID.VIDEO_DATA_MSG_ID){
			// Header bytes: id 2 + type 1 + protocol 1 + year 2 + month, day, hour, minute and
			// second 1 each (5) + milliseconds 2 + codec 1 + key flag 1 + width 2 + height 2 +
			// frame rate 1 = 20.
			time_year = ioBuffer.getShort();
			time_month = ioBuffer.get();
			time_day = ioBuffer.get();
			time_hour = ioBuffer.get();
			time_minute = ioBuffer.get();
			time_second = ioBuffer.get();
			time_mSecond = ioBuffer.getShort();
			codecType = ioBuffer.get();
			isKey = ioBuffer.get();
			imgWidth = ioBuffer.getShort();
			imgHeigth = ioBuffer.getShort();
			frameRate = ioBuffer.get();
			//帧头共20字节,其余为视频数据
			videoData = new byte[size - 20];
			ioBuffer.get(videoData);
			
			time = new StringBuilder().append(time_year).append("-").append(time_month).append("-").append(time_day).append(" ").append(time_hour).append(":").append(time_minute).append(":").append(time_second).append(":").append(time_mSecond).toString();
			
			Log.d(TAG, new StringBuilder().append("frameInfo: {").append("mesType: ").append(messageType).append(", ").append("protocolType: ").append(bodyProtocolType).append(", ").append("time: ").append(time).append(", ").append("codecType: ").append(codecType).append(", ").append("isKey: ").append(isKey).append(",").append("imgWidth: ").append(imgWidth).append(", ").append("imgHeigth: ").append(imgHeigth).append(", ").append("frameRate: ").append(frameRate).append("}").toString());
			
			//执行解码操作
			if(session.isConnected()){
				decoderVideo(videoData, videoData.length, imgWidth, imgHeigth);
			}
		}
	}
	

	//---------------------------------------------------------------视频编解码 开始
	/**
	 * 初始化视频编解码器
	 */
	public void initX264Com(){
		x264Com = new X264Com();
		x264Com.initUnit(1);
		// The returned coderId is the handle that decodeN and releaseX264ComCoder use.
		coderId = x264Com.getCoder(1, 352, 288, 0, 0, 0);
	}
	
	/**
	 * 释放解码器
	 */
	public void releaseX264ComCoder(){
		if(x264Com != null){
			x264Com.releaseCoder(1, coderId);
		}
	}
	
	/**
	 * 释放解码对象,android端不必频繁调用
	 */
	public void releaseX264ComUnit(){
		if(x264Com != null){
			x264Com.releaseUnit(1);
		}
	}
	/**
	 * 解码
	 * 将h264字节数据解码,并把图片发送给handler
	 * @param b h264字节数据
	 * @param len 数据长度
	 * @param w	图片宽
	 * @param h 图片高
	 */
	public void decoderVideo(byte[] b,int len, int w, int h){
		// decodeN can return null, and the frame is then skipped.
		byte[] bgr = x264Com.decodeN(coderId, 0,
				b, len);

		// The size check runs here, so getPixelsFromByte's exception is not reached from this
		// path. A frame whose decoded data is shorter than width × height × 3 is dropped.
		if (bgr != null && isFrameSizeValid(bgr, w, h)) {
			// 图片的大小等于图片宽度*图片高度
			int[] pixels = getPixelsFromByte(bgr, w, h);
			 
			bmp = Bitmap.createBitmap(pixels, w, h,
					Bitmap.Config.ARGB_8888);
			
			//发送消息
			android.os.Message msg = handler.obtainMessage(1, bmp);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 得到像素
	 * 
	 * @param data
	 * @param w
	 * @param h
	 * @return
	 */
	public int[] getPixelsFromByte(byte[] data, int w, int h) {
		if (!isFrameSizeValid(data, w, h)) {
			throw new IllegalArgumentException("invalid frame size: " + w + "x" + h);
		}
		int [] buf = new int [w * h];
		
		// Output row i reads source row h − i − 1, so the image is flipped vertically. For w = 2
		// and h = 2, output row 0 starts at source byte ((2 − 0 − 1) × 2 + 0) × 3 = 6.
		for (int i = 0; i < h; i++) {
			for (int j = 0; j < w; j++) {
				// Source pixels are stored as blue, green, red. & 0xFF stops negative bytes from
				// sign-extending into the other color channels.
				int b = data[((h - i - 1) * w + j) * 3] & 0xFF;
				int g = data[((h - i - 1) * w + j) * 3 + 1] & 0xFF;
				int r = data[((h - i - 1) * w + j) * 3 + 2] & 0xFF;
				// Alpha is fixed at 255, so every pixel is opaque.
				int argb = 255 << 24 | (r << 16) | (g << 8) | b;
				buf[i * w + j] = argb;
			}
		}
		return buf;
	}

	/**
	 * 检查图片宽高是否与解码数据长度相符(每像素3字节)
	 */
	private static boolean isFrameSizeValid(byte[] data, int w, int h) {
		// The product is taken in long to avoid int overflow. For w = h = 30000, w × h × 3 =
		// 2,700,000,000, which exceeds Integer.MAX_VALUE.
		return data != null && w > 0 && h > 0 && (long) w * h * 3 <= data.length;
	}

	
	//---------------------------------------------------------------视频编解码 结束
}
