/*
 * Receives framed binary packets from a MINA session and routes each by its 2-byte message id:
 * video frames and audio blocks are decoded and posted to Android handlers, playback-download
 * chunks are reassembled into length-prefixed records and fed back through the same parser, and
 * any other id is parsed as a JSON reply that wakes a caller blocked in sendBinary. Every video
 * and audio packet is also queued in TempValue's temp queue with its play position, key flag and
 * length in front. Much of the state lives in static VideoPlayer fields shared with the player.
 * handleData is synchronized, so the network thread, the re-feed threads and the playback thread
 * parse one packet at a time.
 */
package com.mirolin.mindeye.message.mina.connection;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.adpcm.ADPCMCode;
import com.mirolin.mindeye.android.app.BaseLauncher;
import com.mirolin.mindeye.android.store.TempValue;
import com.mirolin.mindeye.common.audio.AudioData;
import com.mirolin.mindeye.common.audio.AudioParam;
import com.mirolin.mindeye.common.video.VideoInfo;
import com.mirolin.mindeye.common.video.VideoPlayer;
import com.mirolin.mindeye.message.MessageID;
import com.mirolin.mindeye.message.ResponseJsonMessage;
import com.mirolin.mindeye.message.service.MindeyeClient;
import com.speex.SpeexCode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

public class BinaryMessageIoHandlerAdapter extends IoHandlerAdapter {

	private static final String TAG = "BinaryMessageIoHandlerAdapter";
	/**
	 * Milliseconds sendBinary waits for a reply before it returns whatever responseJsonMessage
	 * holds, which is null if nothing arrived.
	 */
	private Long timeout = 10000L;

	/**
	 * Last reply parsed from a non-media packet; sendBinary clears it before writing and reads it
	 * after waking.
	 */
	private ResponseJsonMessage responseJsonMessage;

	/**
	 * Lock shared by sendBinary, which waits on it, and handleData, which notifies it once a reply
	 * is stored.
	 */
	private Object packetMonitor;

	public IoSession ioSession;

	/**
	 * 视频图像数据 消息接收处理器
	 */
	private Handler handler;

	private Handler voiceHandler;

	/**
	 * Coder handles from getCoder; decode calls use them and releaseSpeexCoder hands them back.
	 * They stay -1 only if construction fails first.
	 */
	private int speexCoderId = -1;
	private int adpcmCoderId = -1;

	private SpeexCode speexCode;
	private ADPCMCode aDPCMCode;

	private BaseLauncher baseLauncher;
	/**
	 * Running index of parsed packets, written as the first 4 bytes of each queued entry and
	 * copied to VideoPlayer.maxPosition.
	 */
	private int playPosition = 0;

	/**
	 * False until a key frame has passed after start or after a queue flush; until then, non-key
	 * video frames are dropped.
	 */
	private boolean firstKeyUsed;

	/**
	 * Used as the Message.what of every video and audio message, so receivers can tell which
	 * stream a frame came from.
	 */
	private int current;

	/**
	 * Builds one speex and one ADPCM decoder up front. It also sets the shared playback buffer to
	 * auto-expand, so appending chunks of any size in the 1511 branch never overflows it.
	 */
	public BinaryMessageIoHandlerAdapter(Handler handler, int current) {

		packetMonitor = new Object();

		this.handler = handler;
		this.current = current;

		speexCode = new SpeexCode();
		speexCode.initUnit(1);
		speexCoderId = speexCode.getCoder(1, 0);

		aDPCMCode = new ADPCMCode();
		aDPCMCode.initUnit(1);
		adpcmCoderId = aDPCMCode.getCoder(1, 0);

		VideoPlayer.videoPlayBackbuffer.setAutoExpand(true);
		VideoPlayer.videoPlayBackbuffer.setAutoShrink(true);
	}

	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {
		super.messageReceived(session, message);

		handleData(message);
	}

	/**
	 * Returns a new array holding a then b. For example, {1,2} joined with {3} gives {1,2,3}.
	 * Neither array may be null.
	 */
	public byte[] join(byte[] a, byte[] b) {
		byte[] buf = new byte[a.length + b.length];

		System.arraycopy(a, 0, buf, 0, a.length);
		System.arraycopy(b, 0, buf, a.length, b.length);

		return buf;
	}

	/**
	 * Encodes i as 4 big-endian bytes through DataOutputStream, so 5 becomes {0,0,0,5}. The
	 * IOException branch cannot fire on an in-memory stream.
	 */
	public byte[] int2Byte(int i) {
		ByteArrayOutputStream boutput = new ByteArrayOutputStream();
		DataOutputStream doutput = new DataOutputStream(boutput);
		try {
			doutput.writeInt(i);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return boutput.toByteArray();
	}

	private int currentTime;
	private int startTime;
	/**
	 * Counts consecutive key frames and resets to 0 on any non-key frame, so it equals 1 only on
	 * the first key frame of a run.
	 */
	private int flagKey;
	/**
	 * True until the first live (non-playback) frame sets VideoPlayer.startTime.
	 */
	private boolean first = true;
	private Bitmap bmp;
	private VideoPlayBackThread vpbThread;
	/**
	 * This class's own buffer read by VideoPlayBackThread, separate from
	 * VideoPlayer.videoPlayBackbuffer used in the 1511 branch.
	 */
	private static IoBuffer videoPlayBackbuffer = IoBuffer.allocate(4096);

	/**
	 * Parses one packet in place, so the buffer's position must be at the header. The caller's
	 * buffer is left consumed. Each path ends by advancing playPosition, except a dropped pre-key
	 * video frame, which returns early.
	 */
	public synchronized void handleData(Object message) throws CharacterCodingException {
		IoBuffer buffer = (IoBuffer) message;

		byte[] positionByte = int2Byte(playPosition);

		// A duplicate has its own position, so copying the whole packet here leaves buffer free to
		// be parsed field by field below.
		IoBuffer newBuffer = buffer.duplicate();
		System.out.println("++++++++++++++++++++newBuffer " + newBuffer);

		System.out.println("++++++++++++++++++++buffer " + buffer);
		// The stored copy is prefixed with its length, so a 100-byte packet becomes 104 bytes:
		// {0,0,0,100} followed by the packet.
		byte[] packageLen = int2Byte(buffer.limit());
		byte[] data = new byte[buffer.limit()];
		newBuffer.get(data);
		byte[] result = join(packageLen, data);

		/**
		 * 消息头：ProtocolMessageID（2字节）、messageType（1字节）、bodyProtocolType（1字节）
		 */
		buffer.mark();
		System.out.println("++++++++++++++++++++" + buffer);
		int dataLen = buffer.limit();
		System.out.println(" =========== dataLen " + dataLen);
		System.out.println("++++++++++++++++++++" + buffer);
		// Header is 4 bytes: 2-byte id, 1-byte message type, 1-byte body protocol type, all read
		// big-endian by IoBuffer's default order.
		short msgID = buffer.getShort();
		System.out.println(" =========== msgID " + msgID);
		System.out.println("++++++++++++++++++++" + buffer);
		byte mesType = buffer.get();
		System.out.println(" =========== mesType " + mesType);

		byte protocolType = buffer.get();
		System.out.println(" =========== protocolType " + protocolType);

		if (msgID == MessageID.VIDEO_DATA_MSG_ID) {
			MindeyeClient.isConnected = true;

			// Video header after the common header is 16 bytes (2+1+1+1+1+1+2+1+1+2+2+1), which is
			// why the payload length below is dataLen - 20.
			int year = buffer.getShort();
			System.out.println(" =========== year " + year);
			int month = buffer.get();
			System.out.println(" =========== month " + month);
			int day = buffer.get();
			System.out.println(" =========== day " + day);
			int hour = buffer.get();
			System.out.println(" =========== hour " + hour);
			int minute = buffer.get();
			System.out.println(" =========== minute " + minute);
			int second = buffer.get();
			System.out.println(" =========== second " + second);
			int millSec = buffer.getShort();
			System.out.println(" =========== millSec " + millSec);
			int codecType = buffer.get();
			System.out.println(" =========== codecType " + codecType);
			int isKey = buffer.get();
			System.out.println(" =========== isKey " + isKey);
			int imgWidth = buffer.getShort();
			System.out.println(" =========== imgWidth " + imgWidth);
			int imgHeigth = buffer.getShort();
			System.out.println(" =========== imgHeigth " + imgHeigth);
			int frameRate = buffer.get();
			System.out.println(" =========== frameRate " + frameRate);

			byte[] iskeyByte = int2Byte(isKey);
			byte[] keyedFrame = join(iskeyByte, result);

			// Queued entry layout is [4-byte playPosition][4-byte isKey][4-byte length][raw
			// packet]. The length covers only the packet, so the entry is 12 bytes longer than it.
			byte[] recordEntry = join(positionByte, keyedFrame);
			try {
				TempValue.getTempQueue().put(recordEntry);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			System.out.println( " =========== result " + IoBuffer.wrap(recordEntry));
			
			VideoPlayer.current_year = year;
			VideoPlayer.current_month = month;
			VideoPlayer.current_dayOfMonth = day;
			VideoPlayer.current_hour = hour;
			VideoPlayer.current_minute = minute;
			VideoPlayer.current_second = second;

			// Seconds since midnight. For example, 10:01:00 gives 36060. If the first live frame
			// was 10:00:05 (36005), currentDuration becomes 55.
			VideoPlayer.curentTime = (hour * 60 * 60 + minute * 60 + second);
			if (first && !VideoPlayer.isPlayBack) {
				VideoPlayer.startTime = VideoPlayer.curentTime;
				first = false;
			}
			VideoPlayer.currentDuration = (VideoPlayer.curentTime
					- VideoPlayer.startTime);

			System.out.println(" =========== VideoPlayer.currentDuration "
					+ VideoPlayer.currentDuration);

			if (isKey == 0) {
				flagKey = 0;
			}

			if (isKey == 1) {
				flagKey += isKey;

				// When not recording, the first key frame of a run discards everything queued so
				// far and restarts the queue with this frame. playPosition becomes -1 so the
				// increment at the end makes the next stored position 0.
				if (!BaseLauncher.getRecordVideo()) {
					
					if (flagKey == 1) {
						
						TempValue.getTempQueue().clear();
						TempValue.tempTimeList.clear();

						playPosition = -1;
						try {
							TempValue.getTempQueue().put(recordEntry);
							
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}

			currentTime = (hour * 60 * 60 + minute * 60 + second);

			TempValue.tempTimeList.add(currentTime);

			System.out.println("VideoPlayer.myBitmapCount== "
					+ VideoPlayer.myBitmapCount);
			// Flush threshold on bitmap count shrinks as width grows: 150 up to 352, 70 below 700,
			// 40 below 1280, 13 from 1280. Any width flushes above 300 queued items. For example,
			// width 640 with 71 bitmaps clears both queues and waits for a new key frame.
			if (imgWidth <= 352) {
				if (VideoPlayer.dataQueue.size() > 300
						|| VideoPlayer.myBitmapCount > 150) {
					VideoPlayer.myBitmapCount = 0;
					firstKeyUsed = false;

					VideoPlayer.videoDataQueue.clear();
					VideoPlayer.dataQueue.clear();
				}
			} else if (imgWidth > 352 && imgWidth < 700) {
				if (VideoPlayer.dataQueue.size() > 300
						|| VideoPlayer.myBitmapCount > 70) {
					VideoPlayer.myBitmapCount = 0;
					firstKeyUsed = false;

					VideoPlayer.videoDataQueue.clear();
					VideoPlayer.dataQueue.clear();
				}

			} else if (imgWidth >= 700 && imgWidth < 1280) {
				if (VideoPlayer.dataQueue.size() > 300
						|| VideoPlayer.myBitmapCount > 40) {
					VideoPlayer.myBitmapCount = 0;
					firstKeyUsed = false;

					VideoPlayer.videoDataQueue.clear();
					VideoPlayer.dataQueue.clear();
				}
			} else if (imgWidth >= 1280) {
				if (VideoPlayer.dataQueue.size() > 300
						|| VideoPlayer.myBitmapCount > 13) {
					VideoPlayer.myBitmapCount = 0;
					firstKeyUsed = false;

					VideoPlayer.videoDataQueue.clear();
					VideoPlayer.dataQueue.clear();
				}
			}

			// DO NOTHING UNTIL FIRST KEY FRAME HAS COMSUMED!
			if (!firstKeyUsed && isKey == 0) {
				// Dropped frames still advance playPosition so queued positions stay consecutive,
				// but maxPosition is not updated on this path.
				playPosition++;
				return;
			} else if (isKey == 1) {
				firstKeyUsed = true;
			}

			int len = dataLen - 20;
			byte[] b = new byte[len];
			buffer.get(b);
			System.out.println(" =========== buffer2.get(b) " + IoBuffer.wrap(b));
			VideoInfo videoInfo = new VideoInfo();
			videoInfo.setData(b);
			videoInfo.setHeight(imgHeigth);
			videoInfo.setWidth(imgWidth);
			videoInfo.setFrameRate(frameRate);
			videoInfo.setLen(len);
			videoInfo.setCurrentDuration(VideoPlayer.currentDuration);

			// The frame is handed to the UI side as a VideoInfo with what = current. The payload
			// is the bytes after the 20-byte header.
			Message msg = handler.obtainMessage(current, videoInfo);

			handler.sendMessage(msg);

		} else if (msgID == MessageID.AUDIO_DATA_MSG_ID) {

			int voiceType = buffer.get();
			System.out
					.println("==================voiceType " + voiceType);
			int sampleRate = buffer.getShort();
			int sampleBits = buffer.get();
			int channelNum = buffer.get();
			int blockSize = buffer.getShort();

			// Audio header after the common header is 7 bytes (1+2+1+1+2), so the encoded payload
			// is dataLen - 11 bytes.
			int len = dataLen - 11;
			byte[] b = new byte[len];

			buffer.get(b);

			// Audio entries are queued with key flag 0 and the same layout as video entries.
			byte[] iskeyByte = int2Byte(0);
			byte[] keyedFrame = join(iskeyByte, result);

			byte[] recordEntry = join(positionByte, keyedFrame);
			try {
				TempValue.getTempQueue().put(recordEntry);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			System.out.println( " =========== result " + IoBuffer.wrap(recordEntry));

			if (voiceType == 0) {// speex格式
				byte[] outData = new byte[blockSize];
				// Output is sized to blockSize. A positive return is taken as the number of
				// decoded bytes and passed on as the buffer size; a return of 0 or less posts
				// nothing. voiceHandler must be set before audio arrives.
				int r = speexCode.decode(speexCoderId, b, len, outData);
				if (r > 0) {

					AudioParam audioParam = new AudioParam();
					audioParam.setBit(sampleBits);
					audioParam.setBlockSize(blockSize);
					audioParam.setBufferSize(r);
					audioParam.setChannelNum(channelNum);
					audioParam.setRatehz(sampleRate);
					audioParam.setVoiceType(voiceType);

					AudioData audioData = new AudioData();
					audioData.setAudioParam(audioParam);
					audioData.setData(outData);

					Message msg = voiceHandler
							.obtainMessage(current, audioData);
					voiceHandler.sendMessage(msg);
				}
			} else if (voiceType == 1) {
				// adpcm格式
				byte[] outData = new byte[blockSize];
				int r = aDPCMCode.decode(adpcmCoderId, b, len, outData);
				System.out.println("adpcm==================" + r);
				System.out.println("adpcm==================" + blockSize);
				if (r > 0) {
					AudioParam audioParam = new AudioParam();
					audioParam.setBit(sampleBits);
					audioParam.setBlockSize(blockSize);
					audioParam.setBufferSize(r);
					audioParam.setChannelNum(channelNum);
					audioParam.setRatehz(sampleRate);
					audioParam.setVoiceType(voiceType);

					AudioData audioData = new AudioData();
					audioData.setAudioParam(audioParam);
					audioData.setData(outData);

					Message msg = voiceHandler
							.obtainMessage(current, audioData);
					voiceHandler.sendMessage(msg);
				}
			}

		} else if (msgID == 1511) {// 历史录像下载

			// A chunk of a downloaded recording: everything after the 4-byte header is appended to
			// the shared reassembly buffer.
			byte[] b = new byte[dataLen - 4];
			buffer.get(b);
			System.out.println("videoPlayBackbuffer b--------------------- "
					+ IoBuffer.wrap(b));
			VideoPlayer.videoPlayBackbuffer.put(b);
			VideoPlayer.videoPlayBackbuffer.mark();

			// After the append, the mark equals the number of bytes held, because the buffer is
			// always left positioned at its data end.
			int lastPosition = VideoPlayer.videoPlayBackbuffer.markValue();
			System.out.println("videoPlayBackbuffer--------------------- "
					+ VideoPlayer.videoPlayBackbuffer);
			System.out.println("videoPlayBackbuffer.markValue()--------------------- "
					+ lastPosition);
			VideoPlayer.videoPlayBackbuffer.rewind();
			// Records in the stream are [4-byte length][packet]. Reading from offset 0 peeks at
			// the length of the oldest pending record.
			int nextDataLen = VideoPlayer.videoPlayBackbuffer.getInt();
			System.out
					.println("videoPlayBackbuffer.getInt()--------------------- "
							+ nextDataLen);
			// A negative length cannot be framed, so all pending bytes are dropped.
			if (nextDataLen < 0) {
				VideoPlayer.videoPlayBackbuffer.clear();
			} else if (nextDataLen > lastPosition - 4) {
				VideoPlayer.videoPlayBackbuffer.position(lastPosition);
			} else {
				byte[] nextData = new byte[nextDataLen];
				VideoPlayer.videoPlayBackbuffer.get(nextData);
				// compact shifts the unread tail to the front. The position is then set to the
				// leftover byte count: 100 held with a 60-byte record leaves 100 - 60 - 4 = 36.
				VideoPlayer.videoPlayBackbuffer.compact();
				VideoPlayer.videoPlayBackbuffer.position(lastPosition - nextDataLen - 4);
				System.out.println("videoPlayBackbuffer lastPosition--------------------- "
						+ lastPosition);
				System.out.println("videoPlayBackbuffer nextDataLen--------------------- "
						+ nextDataLen);
				final IoBuffer ib = IoBuffer.wrap(nextData);

				System.out.println("videoPlayBackbuffer ib--------------------- "
						+ ib);

				// The extracted record is parsed on a new thread because handleData is
				// synchronized. That thread blocks until this call returns, then runs the record
				// through the same id dispatch.
				Thread thread = new Thread(new Runnable() {

					public void run() {
						try {
							handleData(ib);
						} catch (CharacterCodingException e) {
							e.printStackTrace();
						}

					}
				});
				thread.start();
			}

		} else {// 作为其它action消息处理而不是流媒体处理

			ResponseJsonMessage responseJsonMessage = new ResponseJsonMessage(
					msgID, 1024);

			responseJsonMessage.setMessageLength(dataLen);
			responseJsonMessage.setMessageType(mesType);
			responseJsonMessage.setBodyProtocolType(protocolType);

			// Reply layout after the header: 8-byte request id, 1-byte response state, then the
			// body as UTF-8 text up to the end of the buffer.
			long rid = buffer.getLong();
			responseJsonMessage.setRequestId(rid);
			System.out.println("==================rid " + rid);

			byte rstate = buffer.get();
			responseJsonMessage.setResponseState(rstate);
			System.out.println("==================rstate " + rstate);

			CharsetDecoder charsetDecoder = Charset.forName("UTF-8")
					.newDecoder();
			String body = buffer.getString(charsetDecoder);
			responseJsonMessage.setBody(body);

			System.out.println("==================s " + body);
			this.responseJsonMessage = responseJsonMessage;
			// The reply is stored before the waiting sender is woken.
			synchronized (packetMonitor) {
				packetMonitor.notifyAll();
			}
		}
		// Every packet that reaches here, including replies and playback chunks, advances the
		// position shared with VideoPlayer.
		playPosition++;
		VideoPlayer.maxPosition = playPosition;
	}

	/**
	 * Input is 3 bytes per pixel in B,G,R order with rows stored bottom-up. Output row i comes
	 * from source row h-i-1. For w=2, h=2, output pixel 0 reads bytes 6..8. bgr must hold at least
	 * w*h*3 bytes.
	 */
	public int[] getPixelsFromByte(byte[] bgr, int w, int h) {

		int pixels[] = new int[w * h];

		for (int i = 0; i < h; i++) {
			for (int j = 0; j < w; j++) {

				int B = (bgr[((h - i - 1) * w + j) * 3] & 0xFF);
				int G = (bgr[((h - i - 1) * w + j) * 3 + 1] & 0xFF);
				int R = (bgr[((h - i - 1) * w + j) * 3 + 2] & 0xFF);

				// Packs opaque ARGB with alpha forced to 0xFF, the layout Android Bitmap int
				// pixels use.
				pixels[i * w + j] = 0xFF000000 | (R << 16) | (G << 8) | B;
			}
		}
		return pixels;
	}

	/**
	 * Creates and starts the playback thread at most once; later calls do nothing while vpbThread
	 * is set.
	 */
	public void startThread() {
		if (vpbThread == null) {
			vpbThread = new VideoPlayBackThread();

			vpbThread.start();

			vpbThread.threadExitFlag = false;
		}
	}

	public void stopThread() {
		if (vpbThread != null) {
			vpbThread.threadExitFlag = true;
		}
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		Log.d(TAG,
				"==============================================client disconnect");
	}

	/**
	 * Reads one length-prefixed record from this class's static playback buffer and parses it
	 * through handleData.
	 */
	class VideoPlayBackThread extends Thread {

		boolean threadExitFlag = false;

		@Override
		public void run() {
			try {
				// The mark lets the read roll back when the whole record has not arrived yet.
				videoPlayBackbuffer.mark();

				System.out.println("ylen====================="
						+ videoPlayBackbuffer.limit());

				if (videoPlayBackbuffer.limit() > 0) {
					int dl = videoPlayBackbuffer.getInt();
					System.out.println("dl=====================" + dl);
					// Parses only when the length is non-negative and the full record is present;
					// otherwise reset returns to the mark so the length is read again next time.
					if (dl >= 0 && videoPlayBackbuffer.remaining() >= dl) {
						byte[] b = new byte[dl];
						videoPlayBackbuffer.get(b);
						IoBuffer tmp = IoBuffer.wrap(b);
						handleData(tmp);
						System.out.println("tmp=====================" + tmp);
						int i = videoPlayBackbuffer.limit() - dl;
						System.out.println("nlen====================="
								+ videoPlayBackbuffer.limit());
					} else {
						videoPlayBackbuffer.reset();
					}
				} else {
					// An empty buffer leads to a 10 ms sleep instead of a read.
					sleep(10);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 释放speex和adpcm编解码资源
	 */
	public void releaseSpeexCoder() {
		// Hands both coder handles back. Calling this more than once passes the same ids again.
		if (speexCode != null) {
			speexCode.releaseCoder(1, speexCoderId);
		}

		if (aDPCMCode != null) {
			aDPCMCode.releaseCoder(1, adpcmCoderId);
		}
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		Log.i(TAG, "create connection to server :" + session.getRemoteAddress());

		ioSession = session;
	}

	/**
	 * Writes the message and blocks the caller on packetMonitor for up to timeout ms. It returns
	 * the reply stored by handleData, or null if none came in time, the session was closed, or the
	 * wait was interrupted.
	 */
	public com.mirolin.mindeye.message.Message sendBinary(com.mirolin.mindeye.message.Message message) {
		IoBuffer buffer = message.getMessage();
		// flip makes the bytes written into the message buffer readable from 0, so the message
		// must still be in write mode when passed in.
		buffer.flip();

		synchronized (packetMonitor) {
			// Written while holding the monitor, so a fast reply cannot notify before the wait.
			responseJsonMessage = null;
			if (ioSession != null && ioSession.isConnected()) {
				ioSession.write(buffer);
			}
			try {
				packetMonitor.wait(timeout);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				Log.d(TAG, "receive package timeout");
			}
		}
		// Read after leaving the monitor, so a reply parsed after the timeout but before this line
		// can still be returned.
		return responseJsonMessage;
	}

	/**
	 * Fire-and-forget write with no wait for a reply. When the session is null or disconnected,
	 * the message is silently dropped.
	 */
	public void sendData(com.mirolin.mindeye.message.Message message) {
		IoBuffer buffer = message.getMessage();
		buffer.flip();
		if (ioSession != null && ioSession.isConnected()) {
			System.out.println("=============================" + buffer);
			ioSession.write(buffer);
		}
	}

	/**
	 * Same as sendData without the log line.
	 */
	public void send(com.mirolin.mindeye.message.Message message) {
		IoBuffer buffer = message.getMessage();
		buffer.flip();

		if (ioSession != null && ioSession.isConnected()) {
			ioSession.write(buffer);
		}
	}

	public Long getTimeout() {
		return timeout;
	}

	public void setTimeout(Long timeout) {
		this.timeout = timeout;
	}

	public IoSession getIoSession() {
		return ioSession;
	}

	public void setIoSession(IoSession ioSession) {
		this.ioSession = ioSession;
	}

	public Handler getVoiceHandler() {
		return voiceHandler;
	}

	public void setVoiceHandler(Handler voiceHandler) {
		this.voiceHandler = voiceHandler;
	}

	/**
	 * Stored for other classes to fetch; nothing in this class posts to it.
	 */
	private Handler closeHandler;

	public Handler getCloseHandler() {
		return closeHandler;
	}

	public void setCloseHandler(Handler closeHandler) {
		this.closeHandler = closeHandler;
	}

}
