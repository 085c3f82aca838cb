/*
 * Round-trips a 500 Hz tone through the Speex JNI coder. Ten blocks of 480 samples are each
 * encoded to 87 bytes and decoded back to 960 bytes. The tone's frequency must survive the trip.
 * After the decoder is released, decode returns -1.
 */
package com.speex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.adpcm.ADPCMCodeTest;

// Same sandbox configuration as every test that loads a JNI library (one class loader per library).
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpeexCodeTest {

	@Test
	public void toneKeepsItsFrequencyThroughEncodeAndDecode() {
		SpeexCode encoder = new SpeexCode();
		// The encoder unit and its coder are made with 0 as the first argument, the decoder's with
		// 1; the handles returned are passed to every later call.
		encoder.initUnit(0);
		int enc = encoder.getCoder(0, 6);
		SpeexCode decoder = new SpeexCode();
		decoder.initUnit(1);
		int dec = decoder.getCoder(1, 0);

		byte[] decoded = new byte[960 * 10];
		for (int k = 0; k < 10; k++) {
			// The sample offset k * 480 continues the tone from the previous block, so the blocks
			// join without a jump in phase.
			byte[] pcm = ADPCMCodeTest.tone(500, k * 480, 480);
			byte[] speex = new byte[87];
			assertEquals(87, encoder.encode(enc, pcm, pcm.length, speex));
			byte[] out = new byte[960];
			assertEquals(960, decoder.decode(dec, speex, speex.length, out));
			// Each decoded block is copied into its own 960-byte slot of the joined signal.
			System.arraycopy(out, 0, decoded, k * 960, 960);
		}
		// 500 Hz over the last 0.54 s: 540 zero crossings
		assertEquals(540, ADPCMCodeTest.zeroCrossings(decoded, 960), 6);

		decoder.releaseCoder(1, dec);
		// A released decoder handle is refused with -1 instead of decoding.
		assertEquals(-1, decoder.decode(dec, new byte[87], 87, new byte[960]));
		encoder.releaseCoder(1, enc);
	}
}
