/*
 * Wraps a native library that is loaded when the class initializes; unit and coder setup and
 * release go through one shared lock, while encode, decode and isKey call native code directly
 * without it.
 */
package me.cyvavan.vplayer;

public class X264Com {
	/**
	 * One monitor per instance, so separate instances do not block each other.
	 */
	Object lock = new Object();

	public int initUnit(int unitType) {
		synchronized (lock) {
			return init(unitType);
		}
	}

	public void releaseUnit(int unitType) {
		synchronized (lock) {
			release(unitType);
		}
	}

	public int getCoder(int unitType, int width, int height, int mode, int qp, int kRate) {
		synchronized (lock) {
			return getCodeObj(unitType, width, height, mode, qp, kRate);
		}
	}

	public void releaseCoder(int unitType, int idx) {
		synchronized (lock) {
			releaseCodeObj(unitType, idx);
		}
	}

	private native int init(int unitType);

	private native void release(int unitType);
	
	private native int getCodeObj(int unitType, int w, int h, int mode, int qp, int kRate);

	private native void releaseCodeObj(int unitType, int idx);
	
	public native byte[] encode(int unitType, int idx, byte[] yuv, int yLen, int uvLen);

	public native byte[] encodeN(int unitType, int idx, byte[] yuv, int yLen, int uvLen);

	public native byte[] decode(int idx, int outType, byte[] x264, int length);

	public native byte[] decodeN(int idx, int outType, byte[] x264, int length);
	
	public native boolean isKey(int unitType);

	static {
		// Runs once at class initialization; if the library is not found, an UnsatisfiedLinkError
		// is thrown.
		System.loadLibrary("X264Com");
	}
}
