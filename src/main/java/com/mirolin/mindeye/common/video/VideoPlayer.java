/*
 * Plays a stream of video and audio packets on Android. start() runs two threads: a decoder and a
 * consumer. The decoder takes VideoInfo and AudioData objects from the static dataQueue, decodes
 * each video packet to an RGB_565 Bitmap with X264Com, and forwards frames and audio into
 * videoDataQueue in arrival order. The consumer drains that queue, posts each Bitmap to the video
 * Handler, writes audio to a lazily built AudioTrack, and paces frames through the shared
 * SmoothFrame. Queues, counters and videoState are static, so every instance and thread shares
 * them, and the loops poll videoState to pause. VideoPlayThread and VideoShowThread form a second
 * path that decodes to I420 planes in videoDataViewQueue and turns them into Bitmaps through JPEG.
 */
package com.mirolin.mindeye.common.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mirolin.mindeye.android.app.BaseLauncher;
import com.mirolin.mindeye.common.audio.AudioData;
import com.mirolin.mindeye.common.audio.AudioParam;
import com.mirolin.mindeye.common.audio.AudioPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import me.cyvavan.vplayer.X264Com;

import org.apache.mina.core.buffer.IoBuffer;

public class VideoPlayer {
	/**
	 * State codes stored in videoState; the worker loops below compare only against PAUSE, so
	 * every other value leaves them running as in PLAYING.
	 */
	public static final int PAUSE = 1; //视频暂停播放状态
	public static final int PLAYING = 0; //视频播放状态
	public static final int AFTER_PAUSE_CONTINUE = 2; //暂停之后播放
	public static final int FASTFORWARD = 3; //快进
	public static final int FASTBACK = 4; //快退
	public static final int STOP = 5; //停止播放
	public static final int FIRST_PLAY = 6; //重新播放第一个视频
	public static final int SEEKTO = 7; //快进快退到指定某一时间的视频

	/**
	 * Volatile so each worker thread sees a state change made on another thread; as a static int
	 * it starts at 0, which is PLAYING.
	 */
	public static volatile int videoState; //初始状态为播放状态
	
	/**
	 * Only stopped here, in stop(); audio packets are actually played through audioTrack.
	 */
	private AudioPlayer audioPlayer = new AudioPlayer();
	
	/**
	 * Set from the position of each VideoInfo taken by the decode threads.
	 */
	public static int currentPosition;//当前视频位置
	public static int nextPosition; //下一位置
	public static int maxPosition; //缓冲区最大的position值
	public static int dataCount; //本地录像的数据包数
	
	private Bitmap bmp;
	private int current;
	
	public static int duration;
	public static int startTime;
	public static int endTime;
	
	public static int reconnect_StartTime;
	public static int reconnect_EndTime;
	
	public static int currentDuration;
	
	public static int curentTime;
	/**
	 * Handed to smoothFrame as the buffer size and decremented once per displayed frame; clear()
	 * resets it to 0.
	 */
	public static int videoPacketCount;
	public static int audioPacketCount;
	private int audioPlayPacketCount;
	
	public static int sdate_year;
	public static int sdate_month;
	public static int sdate_dayOfMonth;
	public static int edate_year;
	public static int edate_month;
	public static int edate_dayOfMonth;
	public static int current_year;
	public static int current_month;
	public static int current_dayOfMonth;
	

	public static int stime_hour;
	public static int stime_minute;
	public static int stime_second;
	
	public static int etime_hour;
	public static int etime_minute;
	public static int etime_second;
	
	public static int current_hour;
	public static int current_minute;
	public static int current_second;
	
	public static int videoDataViewQueueSize;
	
	public static boolean isPlayBack;
	
	/**
	 * Each queue is bounded at 10000 entries, so put() blocks the producing thread while a queue
	 * is full.
	 */
	public static LinkedBlockingQueue<Object> videoDataQueue = 
			new LinkedBlockingQueue<Object>(10000);	
	public static LinkedBlockingQueue<byte[]> videoDataViewQueue = 
			new LinkedBlockingQueue<byte[]>(10000);	
	/**
	 * Input queue drained by PlayVideoThread; entries that are neither VideoInfo nor AudioData are
	 * taken and dropped.
	 */
	public  static LinkedBlockingQueue<Object> dataQueue = 
			new LinkedBlockingQueue<Object>(10000);
	public static ArrayList<Integer> allKeyFramePositionList = new ArrayList<Integer>();
	
	public static IoBuffer videoPlayBackbuffer = IoBuffer.allocate(1024*4);
	public  static int position;
	
	private PlayVideoThread playVideoThread;
	private VideoPlayThread videoPlayThread;//解码
	private BitmapShowThread bitmapShowThread;//显示
	private VideoShowThread videoShowThread;
	private Handler videoHandler;
	private Handler uiHandler;
	
	/**
	 * Shared pacing state for every thread; the constructor replaces it, so creating a VideoPlayer
	 * restarts the timing.
	 */
	public static SmoothFrame smoothFrame = new SmoothFrame();
	/**
	 * Decoded frames waiting in videoDataQueue: PlayVideoThread increments it after each put and
	 * BitmapShowThread decrements it on take, both under the VideoPlayer.class lock.
	 */
	public static int myBitmapCount=0;
	private int sleepTime;
	
	/**
	 * Static guard, so once any instance builds a track no other track is built until stop()
	 * resets it, even though audioTrack belongs to one instance.
	 */
	private static boolean isCreateAudioTrack=false;
	private AudioTrack audioTrack;
	/**
	 * When false, audio packets are still taken from the queue but discarded.
	 */
	public static boolean isShowAudio=true;
	
	/**
	 * x264Com is already set here: field initializers run before the constructor body even though
	 * its declaration comes later.
	 */
	public VideoPlayer() {		
		x264Com.initUnit(1);
		smoothFrame = new SmoothFrame();
	}
	
	/**
	 * Each thread is created only when its reference is null, so repeat calls start nothing new;
	 * after stop() nulls the references, a fresh pair is made.
	 */
	public void start() {
		//取数据的线程
		if (playVideoThread == null) {
			playVideoThread = new PlayVideoThread();
			playVideoThread.start();
		}
		if (bitmapShowThread == null) {
			bitmapShowThread = new BitmapShowThread();
			bitmapShowThread.start();
		}
	}
	
	/**
	 * Empties the shared queues, the key frame list and the playback buffer, and zeroes the packet
	 * counters and position.
	 */
	public void clear() {
		if(dataQueue.size()>0) {
			dataQueue.clear();
		}
		if(allKeyFramePositionList.size()>0) {
			allKeyFramePositionList.clear();
		}
		if(videoDataViewQueue.size()>0) {
			videoDataViewQueue.clear();
		}
		if(videoDataQueue.size()>0) {
			videoDataQueue.clear();
		}
		videoPlayBackbuffer.clear();
		audioPacketCount = 0;
		videoPacketCount = 0;
		audioPlayPacketCount = 0;
		position = 0;
	}

	/**
	 * Only raises exit flags and drops references without joining, so each thread ends after
	 * finishing its current pass, including any sleep. The queues are cleared only if the decode
	 * thread was running.
	 */
	public void stop() { //视频停止播放不用再做取流操作
		if (playVideoThread != null) {
			playVideoThread.threadExitFlag = true;
			System.out.println("===============playVideoThread.threadExitFlag "+playVideoThread.threadExitFlag);
			clear();
			
			audioPlayer.stop();
			playVideoThread = null;
			Log.d("onPause", "stop");
		}
		if (videoShowThread != null) {
			videoShowThread.threadExitFlag = true;
			videoShowThread = null;
		}
		if (videoPlayThread != null) {
			videoPlayThread.threadExitFlag = true;
			videoPlayThread = null;
		}
		if (bitmapShowThread != null) {
			bitmapShowThread.threadExitFlag = true;
			bitmapShowThread = null;
		}
		// Reset so the next audio packet after a restart builds a new track; BitmapShowThread
		// releases the old one as it exits.
		isCreateAudioTrack = false;
	}
	
	
	/**
	 * Reads curId from playVideoThread, so it needs that reference still set, which stop() clears.
	 */
	public void releaseX264ComCoder() {
		if (x264Com != null) {
			System.out.println("===============release video coder");
			x264Com.releaseCoder(1, playVideoThread.curId);
		}
	}
	
	
	
	/**
	 * Native decoder wrapper shared by the decode threads; each coder is addressed by the id that
	 * getCoder returns.
	 */
	private X264Com x264Com = new X264Com();
	
	//解码线程，解码后的帧放入videoDataQueue
	class PlayVideoThread extends Thread {
		/**
		 * Polled once per loop pass; volatile so a flag set by stop() on another thread is seen.
		 */
		volatile boolean threadExitFlag = false;
		boolean isFinishX264Com = false;
		/**
		 * Coder handle for the current stream size; -1 means none has been obtained yet.
		 */
		int curId = -1;
		/**
		 * Last seen frame size, compared with each packet to detect a size change.
		 */
		int defaultHeight = 0;
		int defaultWidth = 0;
		@Override
		public void run() {
			System.out.println("rrrrrrrrrrrrrrrrrrrr");
			while (true) {	
				System.out.println("mmmmmmmmmmmmmmmmmmmmm");
				if (threadExitFlag == true) {
					Log.d("onPause", "onPause"+ threadExitFlag);
					break;
				}
				System.out.println("ppppppppppppppppppppppp");
				// While paused the loop goes straight back to the top without sleeping, so it
				// keeps polling the exit flag and the state.
				if (videoState == PAUSE) {
					continue;
				}
				System.out.println("oooooooooooooooooooo");
				

				try {
					 // take() follows a size check and so does not wait on an empty queue; when
					 // the queue is empty the loop sleeps 10 ms instead.
					 if (dataQueue.size() > 0) {
						 Object object = dataQueue.take();
						 System.out.println("==============dataQueue size"+dataQueue.size());
						 if(object instanceof VideoInfo) {
							VideoInfo videoInfo = (VideoInfo) object;
							currentPosition = videoInfo.getPosition();
							System.out.println("-----------------currentPosition "+ currentPosition);							

							if (videoInfo.getData() != null) {
								System.out.println("$$$$$$$$$$ defaultHeight "+ defaultHeight);
								System.out.println("$$$$$$$$$$ defaultWidth "+ defaultWidth);
								System.out.println("$$$$$$$$$$ videoInfo.getHeight() "+  videoInfo.getHeight());
								System.out.println("$$$$$$$$$$ videoInfo.getWidth() "+ videoInfo.getWidth());
								// Example: a first 640x480 packet differs from 0x0, so the size is
								// stored and isFinishX264Com becomes false, and a coder is
								// requested. A second 640x480 packet matches, sets it true and
								// reuses curId. A 1280x720 packet makes it false again and forces
								// a new coder.
								if (defaultHeight == videoInfo.getHeight()
										&& defaultWidth == videoInfo.getWidth()) {
									isFinishX264Com = true;
								} else { // 不相等，改变了码流
									defaultHeight = videoInfo.getHeight();
									defaultWidth = videoInfo.getWidth();
									if (isFinishX264Com) {
										isFinishX264Com = false;
									}
								}
								System.out.println("$$$$$$$$$$ isFinishX264Com " + isFinishX264Com);
								if ((!isFinishX264Com) || curId == -1) {
									// The old handle is freed before a new one is requested, so a
									// size change leaves only one coder.
									if (curId != -1) {
										x264Com.releaseCoder(1, curId);
									}
									curId = x264Com.getCoder(1,
									videoInfo.getWidth(),
									videoInfo.getHeight(), 0, 0, 0);
									isFinishX264Com = true;
									System.out.println("$$$$$$$$$$ curId " + curId);
								}
							
								long st2 = System.currentTimeMillis();
								// The result is used below as RGB_565 pixel bytes; a null or empty
								// result skips the frame.
								byte[] rgb565 = x264Com.decode(curId,
										2,
										videoInfo.getData(), videoInfo.getLen());
								
								long et2 = System.currentTimeMillis();
								System.out.println("decodeN========================== "
										+ (et2 - st2));
								
								if (rgb565 != null) {
									System.out.println("==========================d1 " + rgb565.length);
								}
								
								int w = videoInfo.getWidth();
								int h = videoInfo.getHeight();
								long st = System.currentTimeMillis();
								
								if (rgb565 != null && rgb565.length > 0) {
									MyBitmap myBitmap = new MyBitmap();

									myBitmap.setCurrentDuration(videoInfo
											.getCurrentDuration());
									myBitmap.setFrameRate(videoInfo
											.getFrameRate());

									long st1 = System.currentTimeMillis();
									// The decoded bytes are copied as RGB_565, so rgb565 must hold at
									// least w*h*2 bytes. A shorter buffer makes
									// copyPixelsFromBuffer throw, and the catch below drops the
									// frame.
									Bitmap bmp = Bitmap.createBitmap(w, h,
											Bitmap.Config.RGB_565);
									bmp.copyPixelsFromBuffer(ByteBuffer.wrap(rgb565));
									long et1 = System.currentTimeMillis();
									System.out.println("decodeByteArray=========================="
											+ (et1 - st1));

									myBitmap.setBitmap(bmp);
									//按原来码流的帧率发送
									if (BaseLauncher.getLocalPlay()) {
										// Throttles output: 18 ms per frame for local playback, 10
										// ms otherwise, before the frame is queued.
										sleep(18);
									} else {
										sleep(10);
									}
									videoDataQueue.put(myBitmap);
									synchronized (VideoPlayer.class) { myBitmapCount++; }
								}
							}
							
						 }else if(object instanceof AudioData) {
						    // Audio is not decoded here; it is forwarded so it keeps its place
						    // among the frames.
						    AudioData audioData = (AudioData) object;
						    videoDataQueue.put(audioData);
						 }
						
					} else {
						sleep(10);
					}

				} catch (Exception e) {
					// Any failure, from the decoder, the bitmap copy or an interrupted sleep, is
					// printed and the loop moves on to the next packet.
					e.printStackTrace();
				}

			
			}
			
			// Frees whichever coder handle is held when the loop exits.
			if (x264Com != null) {
				x264Com.releaseCoder(1, curId);
				System.out.println("===============release video coder");
			}
		}	
	}
	
	//解码一帧，放入videoDataViewQueue
	class VideoPlayThread extends Thread {
		int defaultHeight = 0;
		int defaultWidth = 0;
		boolean isFinishX264Com = false;
		int curId = -1;
		volatile boolean threadExitFlag = false;
		@Override
		public void run() {
			while (true) {	
				System.out.println("-----------------VideoPlayThread run");
				if (threadExitFlag == true) {
					break;
				}
				// Skips without sleeping when paused or when the queue is empty.
				if (videoState == PAUSE || videoDataQueue.size() <= 0) {
					continue;
				}

				try {
					// Items are cast straight to VideoInfo, so this thread expects videoDataQueue
					// to hold only VideoInfo.
					VideoInfo videoInfo = (VideoInfo) videoDataQueue.take();
					currentPosition = videoInfo.getPosition();
					System.out.println("-----------------currentPosition "+currentPosition);
					if (videoInfo.getData() != null) {
						System.out.println("$$$$$$$$$$ defaultHeight " + defaultHeight);
						System.out.println("$$$$$$$$$$ defaultWidth " + defaultWidth);
						System.out.println("$$$$$$$$$$ videoInfo.getHeight() " + videoInfo.getHeight());
						System.out.println("$$$$$$$$$$ videoInfo.getWidth() " + videoInfo.getWidth());
						if (defaultHeight == videoInfo.getHeight()
								&& defaultWidth == videoInfo.getWidth()) {
							isFinishX264Com = true;
						} else { // 不相等，改变了码流
							defaultHeight = videoInfo.getHeight();
							defaultWidth = videoInfo.getWidth();
							if (isFinishX264Com) {
								isFinishX264Com = false;
							}
						}
						System.out.println("$$$$$$$$$$ isFinishX264Com " + isFinishX264Com);
						if ((!isFinishX264Com) || curId == -1) {
							curId = x264Com.getCoder(1,
									videoInfo.getWidth(),
									videoInfo.getHeight(), 0, 0, 0);
							isFinishX264Com = true;
							System.out.println("$$$$$$$$$$ curId " + curId);
						}

						long st2 = System.currentTimeMillis();
						// The result is treated downstream as I420 planes, which VideoShowThread
						// converts to NV21.
						byte[] i420 = x264Com.decodeN(curId, 1,
								videoInfo.getData(), videoInfo.getLen());
						long et2 = System.currentTimeMillis();
						System.out.println("decodeN========================== "
								+ (et2 - st2));
						
						// The show thread reads the frame's size, frame rate and duration from
						// this packet to interpret the raw planes.
						if (videoShowThread != null) {
							videoShowThread.videoInfo = videoInfo;
						}
						// 50 ms per frame for local playback, 25 ms otherwise.
						if (BaseLauncher.getLocalPlay()) {
							sleep(50);
						} else {
							sleep(25);
						}
						if (i420 != null) {
							videoDataViewQueue.put(i420);
							System.out.println("videoDataViewQueue.put(dd)========================== ");
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Consumer of videoDataQueue: shows frames and plays audio in queue order, and on exit stops
	 * and releases the AudioTrack.
	 */
	class BitmapShowThread extends Thread {
		private VideoInfo videoInfo;
		private MyBitmap myBitmap;
		int defaultHeight = 0;
		int defaultWidth = 0;
		boolean isFinishX264Com = false;
		int curId = -1;
		volatile boolean threadExitFlag = false;
		
		@Override
		public void run() {
			// Drops whatever was queued before this thread started, so playback begins with newly
			// decoded items.
			if(videoDataQueue.size() > 0) {
				videoDataQueue.clear();
			}
			while (!threadExitFlag) {
				if (videoState == PAUSE) {
					continue;
				}
				try {
					 
					if(videoDataQueue.size() > 0) {//播放解码后的视频数据
						System.out.println("videoDataQueue.size()----------"+videoDataQueue.size());
						object = videoDataQueue.take();
						showBitmapAndAudio(object);
																
					} 
					else {
						sleep(10);
					}
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					// Exceptions are printed and the loop carries on with the next item.
					e.printStackTrace();
				}
			}			
			// AudioTrack.stop() throws IllegalStateException on a track that was not initialized;
			// catching it lets release() still run.
			if (audioTrack != null) {
				try {
					audioTrack.stop();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				audioTrack.release();
			}
		}

		private int vw;
		private int vh;
		private YuvImage img;
		/**
		 * Holds the item most recently taken from videoDataQueue.
		 */
		private Object object;
		
		/**
		 * Handles one queue item. For a frame it posts the Bitmap, optionally reports progress,
		 * and sleeps for the paced time. For audio it builds the track if needed and writes the
		 * packet.
		 */
		private void showBitmapAndAudio(Object object) throws IOException {
			if(object instanceof MyBitmap) {
				synchronized (VideoPlayer.class) { myBitmapCount--; }
				myBitmap = (MyBitmap) object;
				bmp = myBitmap.getBitmap();
				
				// Message.what is the owner's current value and obj is the Bitmap; the receiving
				// Handler decides where the frame is drawn.
				Message msg = videoHandler.obtainMessage(current, bmp);						
				videoHandler.sendMessage(msg);
				
				if (isPlayBack) {
					// what is 1, arg1 is the frame's current duration and arg2 is 10.
					Message msg1 = uiHandler.obtainMessage(1, myBitmap.getCurrentDuration(), 10);
					uiHandler.sendMessage(msg1);
				}
				
				// smoothFrame takes the remaining packet count and the frame rate and returns how
				// long to hold this frame before the next item is taken.
				smoothFrame.setBufSize(videoPacketCount);
				smoothFrame.setFrameRate(myBitmap.getFrameRate());
				
				sleepTime = smoothFrame.SleepTime();
				
				System.err.println("sleepTime=====================" + sleepTime);
				
				try {
					sleep(sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				smoothFrame.BeginNextFrame();					
				videoPacketCount--;				
			}
			else if(object instanceof AudioData) {				
				if(isShowAudio) {
					AudioData audioData = (AudioData) object;									
					createAudioTrack(audioData.getAudioParam());
					if (audioTrack != null) {
						try {
							// The byte count comes from the packet's AudioParam buffer size, not
							// from the data array's length; a write that throws is printed and the
							// packet skipped.
							audioTrack.write(audioData.getData(), 0, audioData.getAudioParam().getBufferSize());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}					
			}
		}
	}
	
	/**
	 * Builds a mono 16-bit PCM streaming track at the packet's sample rate, using the platform
	 * minimum buffer size, and starts it at once so later writes play immediately. Does nothing
	 * when audioParam is null or the static flag shows a track already exists.
	 */
	private void createAudioTrack(AudioParam audioParam) {
		if (audioParam != null && !isCreateAudioTrack) {
			int bufferSizeInBytes = AudioTrack.getMinBufferSize(audioParam.getRatehz(), AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioParam.getRatehz(),
					AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes, AudioTrack.MODE_STREAM);
			audioTrack.play();
			isCreateAudioTrack = true;
		}
	}
	
	//将videoDataViewQueue中的YUV数据转成Bitmap显示
	class VideoShowThread extends Thread {
		
		/**
		 * Set by VideoPlayThread from the latest packet; supplies width, height, frame rate and
		 * duration for each I420 frame.
		 */
		VideoInfo videoInfo;
		volatile boolean threadExitFlag = false;
		@Override
		public void run() {

			while(!threadExitFlag) {
				System.out.println("===============VideoShowThread ");
				if (videoState == PAUSE) {
					continue;
				}
				System.out.println("===============videoDataViewQueue.size() "+videoDataViewQueue.size());
				try {			
					if (videoDataViewQueue.size() > 0) {			
						System.out.println("===============lock videoDataViewQueue.size() > 0 ");
						byte[] data = videoDataViewQueue.take();	
						videoDataViewQueueSize = videoDataViewQueue.size();
						
						System.out.println("===============videoDataViewQueue "+videoDataViewQueue.size());
						System.out.println("===============dataQueue "+dataQueue.size());

						if (data != null) {
							// Without packet info the frame size is unknown, so run() returns and
							// this thread ends.
							if(videoInfo == null) {
								System.out.println("===============videoInfo == null ");
								return;
							}
							int vw = videoInfo.getWidth();
							int vh = videoInfo.getHeight();

							long st = System.currentTimeMillis();
							// NV21 needs w*h luma bytes plus half as many for chroma; for example,
							// 640x480 gives 307200 + 153600 = 460800.
							byte[] yuv = new byte[vw * vh * 3 / 2];
							YUV4202YUV420SP(data, yuv, vw, vh);
							YuvImage img = new YuvImage(yuv, ImageFormat.NV21, vw, vh, null);
							if (img != null) {
								ByteArrayOutputStream stream = new ByteArrayOutputStream();
								// The NV21 frame is compressed to JPEG at quality 80 over the full
								// frame and then decoded back into a Bitmap, since BitmapFactory
								// reads only encoded images.
								img.compressToJpeg(new Rect(0, 0, vw, vh), 80, stream);
								long et = System.currentTimeMillis();
								System.out.println("yuv==========================" + (et - st));
								long st1 = System.currentTimeMillis();
								bmp = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
								stream.close();
								long et1 = System.currentTimeMillis();
								System.out.println("decodeByteArray==========================" + (et1 - st1));
								
								Message msg = videoHandler.obtainMessage(current, bmp);						
								videoHandler.sendMessage(msg);
								
								if (isPlayBack) {
									Message msg1 = uiHandler.obtainMessage(1, videoInfo.getCurrentDuration(), 10);
									uiHandler.sendMessage(msg1);
								}
								
							}
							
						} else {
							System.err.println("decode data fail!=====================" + data);							
						}						
						// Pacing also runs when data is null, so every taken entry uses up one
						// count of videoPacketCount.
						smoothFrame.setBufSize(videoPacketCount);
						smoothFrame.setFrameRate(videoInfo.getFrameRate());
						sleepTime = smoothFrame.SleepTime();
						sleep(sleepTime);
						smoothFrame.BeginNextFrame();					
						videoPacketCount--;
					} else {
						sleep(10);						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds opaque ARGB pixels from packed 3-byte BGR data whose rows are stored bottom-up. The
	 * input bgr must hold at least w*h*3 bytes.
	 */
	public int[] getPixelsFromByte(byte[] bgr ,int w,int h){
		// Output rows run top-down, so row y reads source row h-y-1, and alpha is set to 255.
		// Example with w=2, h=2: pixel (0,0) reads bytes 6 to 8, the first pixel of the last
		// stored row.
		int[] pix = new int[w*h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				// BGR存储的，所以要先取第n个字节的第3个，颜色的顺序是Blue，Green，Red
				int blue = bgr[((h - y - 1) * w + x) * 3 + 0] & 0xFF;
				int green = bgr[((h - y - 1) * w + x) * 3 + 1] & 0xFF;
				int red = bgr[((h - y - 1) * w + x) * 3 + 2] & 0xFF;
				
				// 合成最终的图片数据
				pix[(y * w + x)] = 255 << 24 | red << 16 | green
						<< 8 | blue;
			}
		return pix;
	}
	
	/**
	 * Converts planar I420 (Y, then U, then V, each chroma plane a quarter of the frame) into
	 * NV21: Y is copied as it is, followed by interleaved V,U pairs. Both arrays need
	 * framesize*3/2 bytes; a null array makes it return without writing.
	 */
	private void YUV4202YUV420SP(byte[] data, byte[] yuv420sp, int width, int height ){
		if( data == null || yuv420sp == null )
			return;
		int framesize = width * height;
		// n is the length of the interleaved chroma area; m is where the V plane starts in the
		// source.
		int n = framesize / 2;
		int m = framesize * 5 / 4;
		
		for (int i = 0; i < framesize; i++) {
			yuv420sp[i] = data[i];
			if ( i < n ) {
				// Trace for 4x2: framesize 8, n 4, m 10. i=0 takes data[10] (V0), i=1 takes
				// data[8] (U0), i=2 takes data[11] (V1), i=3 takes data[9] (U1).
				if (i % 2 == 0) {
					yuv420sp[i + framesize] = data[ (i >> 1 ) + m ];
				} else {
					yuv420sp[i + framesize] = data[ ( i >> 1 ) + framesize ];
				}
			}
		}
		
	}
	
	
	public Handler getVideoHandler() {
		return videoHandler;
	}

	/**
	 * Must be set before frames arrive, since both display paths post to it without a null check.
	 */
	public void setVideoHandler(Handler videoHandler) {
		this.videoHandler = videoHandler;
	}

	public int getCurrent() {
		return current;
	}

	/**
	 * Value used as Message.what for each frame posted to videoHandler.
	 */
	public void setCurrent(int current) {
		this.current = current;
	}

	/**
	 * Used only when isPlayBack is true, to post duration updates.
	 */
	public void setUiHandler(Handler uiHandler) {
		this.uiHandler = uiHandler;
	}
	public Handler getUiHandler() {
		return uiHandler;
	}
	
	/**
	 * These setters only store a state code; of them only pause() changes what the threads do, and
	 * any other call lets the loops resume.
	 */
	public void firstPlay() {
		videoState = FIRST_PLAY;
	}
	public void play() {
		videoState = PLAYING;
	}
	public void pause() {
		videoState = PAUSE;
	}
	
	public void afterPauseContinue() {
		videoState = AFTER_PAUSE_CONTINUE;
	}
	
	public void fastForward() {
		videoState = FASTFORWARD;
	}
	public void fastBack() {
		videoState = FASTBACK;
	}
	public void seekTo() {
		videoState = SEEKTO;
	}
	public int getVideoState() {
		return videoState;
	}	
}
