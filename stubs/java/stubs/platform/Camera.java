package stubs.platform;

import com.alibaba.fastjson.JSONObject;

import org.jcodec.common.model.Picture;

/**
 * One camera channel of the stand-in platform (PlatformServer, which replaces the video platform):
 * what a real camera would film and hear, made up from the channel's entry in the data file.
 * The picture is the channel's background colour, a white square that runs along the top once
 * every two seconds (so motion shows), and a dark box: the box is where the camera points, so pan
 * and tilt (x, y: fractions of the picture) move it and zoom scales it. A PTZ command (ptz) changes
 * x / y / zoom by speed, and the next frame drawn shows it. The sound is a sine tone.
 */
public class Camera {
	private static final int[] WHITE = yuv(255, 255, 255), DARK = yuv(40, 40, 40);

	public final String name;
	/** 0 speex, 1 ADPCM; null: the channel has no audio device */
	public final Integer voiceType;
	/** the talk channel is taken by someone outside the stand-in */
	public final boolean busy;
	private final int tone;
	private final int[] background;

	/** PTZ state: where the box shows (0..1 of the picture), its scale, and the step a command moves it */
	public volatile double x = 0.5, y = 0.5, zoom = 1, speed = 0.05;
	/** the connection granted talk (1530), or null */
	public volatile Object talker;

	Camera(String deviceID, JSONObject channel) {
		name = deviceID + "/" + channel.getIntValue("channelNo");
		voiceType = channel.getInteger("voiceType");
		busy = channel.getBooleanValue("busy");
		tone = channel.containsKey("tone") ? channel.getIntValue("tone") : 500;
		int rgb = Integer.parseInt(channel.containsKey("background") ? channel.getString("background") : "808080", 16);
		background = yuv(rgb >> 16, rgb >> 8 & 0xff, rgb & 0xff);
	}

	/**
	 * A PTZ command (1507 opCmd, as VideoCtrlActivity sends it): 1 up, 2 down, 3 left, 4 right move the
	 * box by speed; 5 zoom in, 6 zoom out scale it by 1 +- 4 * speed; 11 sets speed from
	 * opCmdParam.speed (0..100, the speed bar) as a fraction up to 0.2; 0 stop and 7..10 (iris,
	 * focus) change nothing drawn. Returns the state after it, for the log.
	 */
	public synchronized String ptz(int opCmd, JSONObject param) {
		switch (opCmd) {
		case 1: y = Math.max(0, y - speed); break;
		case 2: y = Math.min(1, y + speed); break;
		case 3: x = Math.max(0, x - speed); break;
		case 4: x = Math.min(1, x + speed); break;
		case 5: zoom = Math.min(4, zoom * (1 + 4 * speed)); break;
		case 6: zoom = Math.max(0.25, zoom / (1 + 4 * speed)); break;
		case 11: speed = param.getIntValue("speed") * 0.002; break;
		default: break;
		}
		return String.format("%s x %.2f y %.2f zoom %.2f speed %.3f", name, x, y, zoom, speed);
	}

	/** BT.601 video range (Y 16..235), the way decoders read an H.264 stream that says nothing else. */
	private static int[] yuv(int r, int g, int b) {
		return new int[] { (int) Math.round(16 + 0.257 * r + 0.504 * g + 0.098 * b),
				(int) Math.round(128 - 0.148 * r - 0.291 * g + 0.439 * b),
				(int) Math.round(128 + 0.439 * r - 0.368 * g - 0.071 * b) };
	}

	/** Draws the picture at ms since the stream began into a YUV420J picture (samples stored minus 128). */
	public void draw(Picture pic, long ms) {
		int w = pic.getWidth(), h = pic.getHeight();
		int mark = (int) (ms % 2000 * (w - 16) / 2000);
		int side = (int) (h / 4 * zoom);
		int bx = (int) (x * w) - side / 2, by = (int) (y * h) - side / 2;
		for (int p = 0; p < 3; p++) {
			int s = p == 0 ? 1 : 2;
			byte[] plane = pic.getPlaneData(p);
			for (int py = 0; py < h / s; py++) {
				for (int px = 0; px < w / s; px++) {
					int X = px * s, Y = py * s;
					int[] c = X >= mark && X < mark + 16 && Y >= 8 && Y < 24 ? WHITE
							: X >= bx && X < bx + side && Y >= by && Y < by + side ? DARK : background;
					plane[py * (w / s) + px] = (byte) (c[p] - 128);
				}
			}
		}
	}

	/** The tone as 16-bit little-endian PCM at 8000 Hz, samples from first on. */
	public byte[] sound(long first, int samples) {
		byte[] pcm = new byte[samples * 2];
		for (int i = 0; i < samples; i++) {
			int v = (int) (8000 * Math.sin(2 * Math.PI * tone * (first + i) / 8000));
			pcm[2 * i] = (byte) v;
			pcm[2 * i + 1] = (byte) (v >> 8);
		}
		return pcm;
	}
}
