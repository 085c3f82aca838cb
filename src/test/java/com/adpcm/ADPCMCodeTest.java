/*
 * Passes a 500 Hz tone through the ADPCM encoder and decoder in ten blocks and counts zero
 * crossings to check that the frequency survives. Counting starts at byte 640, which is sample
 * 320, so 2880 samples span 0.36 s, and two crossings per cycle give 360. It then checks that a
 * released decoder returns -1.
 */
package com.adpcm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ADPCMCodeTest {

	@Test
	public void toneKeepsItsFrequencyThroughEncodeAndDecode() {
		ADPCMCode encoder = new ADPCMCode();
		encoder.initUnit(0);
		int enc = encoder.getCoder(0, 6);
		ADPCMCode decoder = new ADPCMCode();
		decoder.initUnit(1);
		int dec = decoder.getCoder(1, 0);

		byte[] decoded = new byte[640 * 10];
		for (int k = 0; k < 10; k++) {
			byte[] pcm = tone(500, k * 320, 320);
			byte[] adpcm = new byte[160];
			// Each block of 320 samples is 640 bytes of PCM, packed into 160 bytes at four bits
			// per sample.
			assertEquals(160, encoder.encode(enc, pcm, pcm.length, adpcm));
			byte[] out = new byte[640];
			assertEquals(640, decoder.decode(dec, adpcm, adpcm.length, out));
			System.arraycopy(out, 0, decoded, k * 640, 640);
		}
		// 500 Hz over the last 0.36 s: 360 zero crossings
		assertEquals(360, zeroCrossings(decoded, 640 * 1), 4);

		decoder.releaseCoder(1, dec);
		assertEquals(-1, decoder.decode(dec, new byte[160], 160, new byte[640]));
	}

	/** 16-bit little-endian samples of a sine of amplitude 8000 at 8000 Hz, from sample first on. */
	public static byte[] tone(int hz, int first, int samples) {
		byte[] pcm = new byte[samples * 2];
		for (int i = 0; i < samples; i++) {
			int v = (int) (8000 * Math.sin(2 * Math.PI * hz * (first + i) / 8000));
			pcm[2 * i] = (byte) v;
			pcm[2 * i + 1] = (byte) (v >> 8);
		}
		return pcm;
	}

	public static int zeroCrossings(byte[] pcm, int from) {
		int n = 0;
		for (int i = from + 2; i + 1 < pcm.length; i += 2) {
			// A 16-bit little-endian sample has the sign of its high byte. Comparing pcm[i+1] with
			// pcm[i-1] therefore compares the signs of neighbouring samples.
			if ((pcm[i + 1] < 0) != (pcm[i - 1] < 0)) {
				n++;
			}
		}
		return n;
	}
}
