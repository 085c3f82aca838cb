package stubs.platform;

import com.adpcm.ADPCMCode;
import com.alibaba.fastjson.JSONObject;
import com.speex.SpeexCode;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.LocalDateTime;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder.EncodedFrame;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

/**
 * The media side of one connection to the stand-in platform (PlatformServer, which replaces the
 * video platform's media server). run() streams the camera the connection watches: 1504 frames of
 * its picture, H.264 from jcodec with a key frame first and then every second, and 1505 blocks of
 * its tone in the channel's voice type (0 speex through SpeexCode, 1 ADPCM). talk() decodes a
 * 1505 upload from the client and logs its level. The stream ends when a write fails: the
 * connection is closed.
 */
class MediaStream implements Runnable {
	private static final short VIDEO = 1504, AUDIO = 1505;
	/** PCM bytes of one block: three 20 ms speex frames, or 40 ms of ADPCM */
	private static final int[] BLOCK = { 960, 640 };

	private final PlatformServer.Conn conn;
	private final int width, height, fps;
	private SpeexCode speex;
	private ADPCMCode adpcm;
	/** coder handles: [voice type][0 encoder, 1 decoder] */
	private final int[][] coders = { { -1, -1 }, { -1, -1 } };
	private boolean released;

	MediaStream(PlatformServer.Conn conn, JSONObject video) {
		this.conn = conn;
		width = video.getIntValue("width");
		height = video.getIntValue("height");
		fps = video.getIntValue("fps");
	}

	@Override
	public void run() {
		H264Encoder encoder = H264Encoder.createH264Encoder();
		encoder.setKeyInterval(fps);
		Picture pic = Picture.create(width, height, ColorSpace.YUV420J);
		ByteBuffer buf = ByteBuffer.allocate(width * height * 3);
		long start = System.currentTimeMillis(), samples = 0;
		try {
			for (int n = 0;; n++) {
				Camera camera = conn.camera;
				long ms = System.currentTimeMillis() - start;
				camera.draw(pic, ms);
				buf.clear();
				EncodedFrame f = encoder.encodeFrame(pic, buf);
				conn.send(videoFrame(f.getData(), f.isKeyFrame()));
				// audio up to the time of the next frame
				Integer t = camera.voiceType;
				while (t != null && samples * 1000 / 8000 < ms + 1000 / fps) {
					conn.send(audioFrame(t, code(t, 0, camera.sound(samples, BLOCK[t] / 2), t == 0 ? 87 : 160)));
					samples += BLOCK[t] / 2;
				}
				Thread.sleep(Math.max(0, start + (n + 1) * 1000L / fps - System.currentTimeMillis()));
			}
		} catch (IOException | InterruptedException e) {
			// connection closed
		}
	}

	/** 1504: the 20-byte head with the frame's time, then the H.264 data. */
	private byte[] videoFrame(ByteBuffer h264, boolean key) {
		LocalDateTime t = LocalDateTime.now();
		ByteBuffer b = ByteBuffer.allocate(20 + h264.remaining());
		b.putShort(VIDEO).put((byte) 0).put((byte) 0);
		b.putShort((short) t.getYear()).put((byte) t.getMonthValue()).put((byte) t.getDayOfMonth());
		b.put((byte) t.getHour()).put((byte) t.getMinute()).put((byte) t.getSecond()).putShort((short) (t.getNano() / 1000000));
		b.put((byte) 0).put((byte) (key ? 1 : 0)).putShort((short) width).putShort((short) height).put((byte) fps);
		return b.put(h264).array();
	}

	/** 1505: the 11-byte head (8000 Hz, 16 bit, mono, block size in PCM bytes), then the coded block. */
	private byte[] audioFrame(int voiceType, byte[] data) {
		ByteBuffer b = ByteBuffer.allocate(11 + data.length);
		b.putShort(AUDIO).put((byte) 0).put((byte) 0).put((byte) voiceType).putShort((short) 8000).put((byte) 16).put((byte) 1);
		return b.putShort((short) BLOCK[voiceType]).put(data).array();
	}

	/** A talk upload to a camera: the body after the message head, decoded; its RMS level goes to the log. */
	void talk(byte[] body, Camera to) {
		ByteBuffer b = ByteBuffer.wrap(body);
		int voiceType = b.get();
		b.position(7);
		byte[] data = new byte[b.remaining()];
		b.get(data);
		if (voiceType != 0 && voiceType != 1) {
			return;
		}
		byte[] pcm = code(voiceType, 1, data, BLOCK[voiceType]);
		double sum = 0;
		for (int i = 0; i + 1 < pcm.length; i += 2) {
			double v = (short) ((pcm[i] & 0xff) | pcm[i + 1] << 8);
			sum += v * v;
		}
		System.out.println("stand-in platform: talk to " + (to == null ? "no talk channel granted" : to.name) + ", "
				+ (voiceType == 0 ? "speex " : "ADPCM ") + data.length + " bytes, RMS " + Math.round(Math.sqrt(sum / Math.max(1, pcm.length / 2))));
	}

	/** Encodes (unit 0) or decodes (unit 1) with this connection's coder of the voice type; out: its room. */
	private synchronized byte[] code(int voiceType, int unit, byte[] in, int room) {
		if (released) {
			return new byte[0];
		}
		byte[] out = new byte[room];
		int n;
		if (voiceType == 0) {
			if (speex == null) {
				speex = new SpeexCode();
			}
			if (coders[0][unit] < 0) {
				speex.initUnit(unit);
				coders[0][unit] = speex.getCoder(unit, 6);
			}
			n = unit == 0 ? speex.encode(coders[0][0], in, in.length, out) : speex.decode(coders[0][1], in, in.length, out);
		} else {
			if (adpcm == null) {
				adpcm = new ADPCMCode();
			}
			if (coders[1][unit] < 0) {
				adpcm.initUnit(unit);
				coders[1][unit] = adpcm.getCoder(unit, 0);
			}
			n = unit == 0 ? adpcm.encode(coders[1][0], in, in.length, out) : adpcm.decode(coders[1][1], in, in.length, out);
		}
		return java.util.Arrays.copyOf(out, Math.max(0, n));
	}

	/** Frees the native coders when the connection is gone; nothing is coded after. */
	synchronized void release() {
		released = true;
		for (int unit = 0; unit < 2; unit++) {
			if (coders[0][unit] >= 0) {
				speex.releaseCoder(unit, coders[0][unit]);
			}
			if (coders[1][unit] >= 0) {
				adpcm.releaseCoder(unit, coders[1][unit]);
			}
		}
	}
}
