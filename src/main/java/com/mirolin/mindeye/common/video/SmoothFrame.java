/*
 * Paces video frame output by turning the gap between the current buffer fill and a target fill
 * into a per-frame sleep time. The target, stableBufSize, is the buffer time in seconds times the
 * frame rate. SleepTime lengthens the frame interval when the buffer is short and shortens it when
 * the buffer is long. It clamps the result to the min and max frame times, then subtracts the time
 * passed since BeginNextFrame. startPTZ switches to a short buffer and a low minimum until 5000 ms
 * of SleepTime calls have passed.
 */
package com.mirolin.mindeye.common.video;

/**画面平滑的类
 *
 */
public class SmoothFrame {

	//默认buffuer时间
	public static int defaultBufTime = 1000;

	//帧率
	private int frameRate=0;

	//buffer时间
	private int bufTime=defaultBufTime;

	//稳定的buffer？
	private int stableBufSize =30;

	//默认turbo的百分比
	private final float defaultTurboPersent = 0.7F;
	private final float defaultTurboPersentPTZ = 0.3F;
	//当前的turbo百分比
	private float curTurboPersent = defaultTurboPersent;

	//百分比
	private int persent = 50;

	//开始时间
	private long beginTime = System.currentTimeMillis();

	private final long defultPTZDelayTime = 5000;
	private long lastPTZTime = 0;
	private long curDelayTime = 0;
	private final long defaultBufTimePTZ = 250;

	//ptz的标志
	private boolean flagPTZ = false;

	//正常的frame时间
	private int normalFrameTime;

	//最小的frame时间
	private int minFrameTime ;

	//最大的frame时间
	private int maxFrameTime;

	private int bufSize = 0;

	/**
	 * At 9 fps: normal is 1000/9 = 111 ms, the minimum is (int)(111*0.7) = 77, the maximum is
	 * (int)(111*1.5) = 166, and a 1000 ms buffer gives stableBufSize 9.
	 */
	public SmoothFrame() {
		frameRate = 9;
		normalFrameTime = 1000 / frameRate;

		minFrameTime = (int)(normalFrameTime * curTurboPersent);
		maxFrameTime = (int)(normalFrameTime * 1.5);
		setBufferTime(bufTime);
	}

	public void setMinTurboPersent(float p){
		curTurboPersent = p;
		this.minFrameTime = (int)(normalFrameTime * curTurboPersent);
	}
	
	/**设置buffer时间，单位毫秒
	 * @param ms 毫秒
	 */
	public void setBufferTime(int ms) {
		bufTime = ms;

		reCaculateStableBuffize();
	}

	/**获取buffer时间，单位毫秒
	 * @return 毫秒
	 */
	public int getBufferTime() {
		return bufTime;
	}

	/**获取buffer 大小
	 * @return BufferSilze
	 */
	public int getBufSize() {
		return bufSize;
	}
	
	/**设置buffer大小
	 * @param size bufferSize
	 */
	public void setBufSize(int size) {
		this.bufSize = size;

	}
	
	/**获取帧率，每秒帧数
	 * @return 每秒帧数
	 */
	public int getFrameRate() {
		return frameRate;
	}
	
	/**设置帧率
	 * @param frameRate 帧率
	 */
	public void setFrameRate(int frameRate) {
		if(this.frameRate==frameRate){
			return;
		}
		this.frameRate = frameRate;
		// A frame rate of 0 makes this integer division throw ArithmeticException.
		normalFrameTime = 1000 / this.frameRate;

		reCaculateStableBuffize();
		reCaculateMinMaxFrameTime();
	}
	
	/**获取百分比
	 * @return 百分比
	 */
	public int getPersent() {
		return persent;
	}
	
	/**设置百分比
	 * @param persent 百分比
	 */
	public void setPersent(int persent) {
		this.persent = persent;
	}
	
	/** 重新计算稳定的buffer大小
	 * 
	 */
	private void reCaculateStableBuffize() {
		stableBufSize = (int) ((double) bufTime / 1000 * frameRate);
	}
	
	/**重新计算最大最小帧时间
	 * 
	 */
	private void reCaculateMinMaxFrameTime() {
		minFrameTime = (int)(normalFrameTime * curTurboPersent);
		maxFrameTime = (int)(normalFrameTime * 1.5);
	}
	
	/**计算并返回睡眠时间，单位ms
	 * @return 睡眠时间，单位MS
	 */
	public int SleepTime() {
		// Example with stableBufSize 9 and persent 50: bufSize 6 gives 3/9*10/0.5 = 6.67, squared
		// and scaled to 0.444, so 111*1.444 = 160 ms. bufSize 12 gives -0.444, so 61 ms, which is
		// raised to the 77 ms minimum.
		double disBuf = (stableBufSize - bufSize);

		disBuf /= stableBufSize * 1.0;
		disBuf *= 10;
		disBuf /= persent * 0.01;
		disBuf *= disBuf;
		disBuf *= 0.01;

		// Squaring dropped the sign, so it is put back here: a short buffer slows output and a
		// long buffer speeds it up.
		disBuf *= stableBufSize > bufSize ? 1 : -1;

		int retTime = (int) (normalFrameTime * (1 + disBuf));

		if (retTime < minFrameTime) {
			retTime = minFrameTime;
		}

		if (retTime > maxFrameTime) {
			retTime = maxFrameTime;
		}

		long decodePassTime = System.currentTimeMillis() - beginTime;
		retTime -= decodePassTime;

		if (retTime < 1) {
			retTime = 1;
		}

		// PTZ time is summed across calls here, so the defaults come back only through SleepTime
		// being called.
		if (flagPTZ) {
			curDelayTime = curDelayTime + System.currentTimeMillis()
					- lastPTZTime;
			lastPTZTime = System.currentTimeMillis();

			if (curDelayTime >= defultPTZDelayTime) {
				flagPTZ = false;
				setBufferTime(defaultBufTime);
				setMinTurboPersent(defaultTurboPersent);
			}
		}

		return retTime;
	}
	
	/**下一帧开始
	 * 
	 */
	public void BeginNextFrame() {
		beginTime = System.currentTimeMillis();
	}

	/**
	 * 开始PTZ
	 */
	public void startPTZ() {
		flagPTZ = true;
		lastPTZTime = System.currentTimeMillis();
		curDelayTime = 0;

		setMinTurboPersent(defaultTurboPersentPTZ);
		setBufferTime((int) defaultBufTimePTZ);
	}
}
