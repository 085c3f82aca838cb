package com.mirolin.mindeye.android;

import static com.mirolin.mindeye.android.VideoCtrlActivityTest.tab;
import static com.mirolin.mindeye.android.VideoCtrlActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.mirolin.mindeye.android.huiyan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import stubs.AppStart;

/**
 * Talk to a camera from the video screen's voice mode: hold the talk button, the microphone's sound goes
 * to the stand-in platform's camera. Same sandbox configuration as VideoCtrlActivityTest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { RealTabs.Tab.class, RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Parent.class, RealTabs.Sandbox.class })
public class TabVideoActivityTest {
	private final VideoCtrlActivityTest screen = new VideoCtrlActivityTest();

	@Before
	public void start() throws Exception {
		screen.start();
	}

	@After
	public void stop() {
		ShadowAudioRecord.clearSource();
		screen.stop();
	}

	/** Opens a channel's video screen, waits for its picture and turns voice mode on. */
	private View talkButton(String account, String pwd, int channelNo) throws Exception {
		final VideoCtrlActivity vca = screen.open(account, pwd, 0, channelNo);
		until(() -> VideoCtrlActivityTest.shown(vca) != null);
		tab(vca, "tabVideo").findViewById(R.id.voice_mode_btn).performClick();
		return vca.getRadioChatPopup().findViewById(R.id.btn_video_ctr_talk);
	}

	private static void touch(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	@Test
	public void toneAtTheMicrophoneReachesTheCamera() throws Exception {
		// a 1 kHz tone of amplitude 8000 (RMS 5657)
		ShadowAudioRecord.setSource(AppStart.tone());
		// 通道1 of 福州信安 speaks speex, 通道2 ADPCM; the recorder halves the samples before coding
		// them, so half the tone's level arrives
		for (final int channelNo : new int[] { 1, 2 }) {
			if (channelNo == 2) {
				screen.stop();
				screen.start();
			}
			View talk = talkButton("cs", "DEMO_PASSWORD", channelNo);
			touch(talk, MotionEvent.ACTION_DOWN);
			until(() -> Math.abs(screen.platform.heard("MD0001", channelNo) - 2828) < 400);
			touch(talk, MotionEvent.ACTION_UP);
		}
	}

	@Test
	public void talkIsRefusedOnABusyChannelAndWithoutTheRight() throws Exception {
		// 通道3 of 福州信安: its talk channel is taken
		View talk = talkButton("cs", "DEMO_PASSWORD", 3);
		touch(talk, MotionEvent.ACTION_DOWN);
		until(() -> "没有输入输出设备，或设备被占用".equals(ShadowToast.getTextOfLatestToast()));
		touch(talk, MotionEvent.ACTION_UP);
		screen.stop();
		screen.start();
		// viewer's rights are 1000: no talk
		RadioButton voice = (RadioButton) tab(screen.open("viewer", "VIEWER_PASSWORD", 0, 1), "tabVideo").findViewById(R.id.voice_mode_btn);
		voice.performClick();
		assertEquals("当前账号无对讲权限", ShadowToast.getTextOfLatestToast());
		assertFalse(voice.isChecked());
	}
}
