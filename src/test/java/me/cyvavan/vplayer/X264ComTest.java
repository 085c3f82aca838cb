/*
 * Encodes a two-colour key frame with the JCodec H.264 encoder and checks that X264Com decodes it
 * into each output format the test asks for. Format 2 comes back as RGB565, format 0 as three
 * bytes a pixel with the bottom row first, and format 1 as I420. The calls run in order: initUnit,
 * then getCoder for an id, then decode or decodeN with that id, then releaseCoder. After the
 * release, decoding with the same id gives null.
 */
package me.cyvavan.vplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// Same sandbox configuration as every test that loads a JNI library (one class loader per library).
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class X264ComTest {

	/** A 64x48 key frame: top half orange (Y 146, U 53, V 193), bottom half blue (Y 41, U 240, V 110). */
	private static byte[] twoColourFrame() {
		Picture pic = Picture.create(64, 48, ColorSpace.YUV420J);
		int[][] yuv = { { 146, 53, 193 }, { 41, 240, 110 } };
		for (int p = 0; p < 3; p++) {
			byte[] plane = pic.getPlaneData(p);
			// Each sample is written minus 128, the signed form these planes hold. Half the bytes
			// of a plane is half its rows, so the split lands mid-height for the 64x48 luma plane
			// and for the 32x24 chroma planes alike.
			Arrays.fill(plane, 0, plane.length / 2, (byte) (yuv[0][p] - 128));
			Arrays.fill(plane, plane.length / 2, plane.length, (byte) (yuv[1][p] - 128));
		}
		H264Encoder encoder = H264Encoder.createH264Encoder();
		ByteBuffer out = encoder.encodeFrame(pic, ByteBuffer.allocate(encoder.estimateBufferSize(pic))).getData();
		byte[] h264 = new byte[out.remaining()];
		out.get(h264);
		return h264;
	}

	@Test
	public void keyFrameDecodesToEachFormatTheCallersAskFor() {
		X264Com x264Com = new X264Com();
		// The unit is set up before getCoder hands out the id that every later decode call and the
		// final releaseCoder use.
		x264Com.initUnit(1);
		int id = x264Com.getCoder(1, 64, 48, 0, 0, 0);
		byte[] h264 = twoColourFrame();

		byte[] rgb565 = x264Com.decode(id, 2, h264, h264.length);
		assertEquals(64 * 48 * 2, rgb565.length);
		// read back the way VideoPlayer shows it
		Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.RGB_565);
		bmp.copyPixelsFromBuffer(ByteBuffer.wrap(rgb565));
		// Pixel (10,0) is in the top half and (10,47) is in the bottom row. assertColour allows 12
		// per channel, which covers YUV-to-RGB rounding and the 5- and 6-bit channels of RGB565.
		assertColour(255, 128, 0, bmp.getPixel(10, 0));
		assertColour(0, 0, 255, bmp.getPixel(10, 47));

		byte[] bgr = x264Com.decodeN(id, 0, h264, h264.length);
		assertEquals(64 * 48 * 3, bgr.length);
		assertEquals(255, bgr[0] & 0xff, 8); // first row stored is the bottom one: blue
		assertEquals(255, bgr[bgr.length - 1] & 0xff, 8); // last is the top one: red

		byte[] i420 = x264Com.decodeN(id, 1, h264, h264.length);
		assertEquals(64 * 48 * 3 / 2, i420.length);
		// 146 is the luma of the top half, so the first I420 byte, the top-left Y sample, should
		// come back within 2 of it.
		assertEquals(146, i420[0] & 0xff, 2);

		// For this short input, which yields no picture, decode returns null rather than throwing.
		assertNull(x264Com.decode(id, 2, new byte[] { 0, 0, 0, 1, 9, 16 }, 6));
		x264Com.releaseCoder(1, id);
		// Once released, the id decodes to null, so it must not be used again.
		assertNull(x264Com.decode(id, 2, h264, h264.length));
	}

	private static void assertColour(int r, int g, int b, int pixel) {
		assertEquals(r, Color.red(pixel), 12);
		assertEquals(g, Color.green(pixel), 12);
		assertEquals(b, Color.blue(pixel), 12);
	}
}
