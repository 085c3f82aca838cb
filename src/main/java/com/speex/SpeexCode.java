/*
 * Java side of a native Speex coder. Unit setup, coder creation and coder release all pass through
 * one lock object, while encode and decode call the native code directly. The int that getCoder
 * returns is what encode, decode and releaseCoder take as idx.
 */
package com.speex;

/**
 * Speex narrowband coder of the native library SpeexCode. Unit 0 encodes, unit 1 decodes; a block is
 * 16-bit little-endian mono PCM at 8000 Hz, 960 bytes to one 87-byte packet at quality 6.
 */
public class SpeexCode {
	Object lock = new Object();

	public int initUnit(int unitType) {
		synchronized (lock) {
			return init(unitType);
		}
	}

	public int getCoder(int unitType, int quality) {
		synchronized (lock) {
			return getCodeObj(unitType, quality);
		}
	}

	public void releaseCoder(int unitType, int idx) {
		synchronized (lock) {
			releaseCodeObj(unitType, idx);
		}
	}

	private native int init(int unitType);

	private native int getCodeObj(int unitType, int quality);

	private native void releaseCodeObj(int unitType, int idx);

	/** Returns the number of bytes written to out. */
	public native int encode(int idx, byte[] pcm, int length, byte[] out);

	/** Returns the number of PCM bytes written to out. */
	public native int decode(int idx, byte[] speex, int length, byte[] out);

	static {
		// Runs when the class is first initialized. If the native library is missing, the failure
		// comes here as an UnsatisfiedLinkError.
		System.loadLibrary("SpeexCode");
	}
}
