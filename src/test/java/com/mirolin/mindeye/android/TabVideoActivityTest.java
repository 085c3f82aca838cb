/*
 * Tests of talking to a camera from the video screen. They reuse a VideoCtrlActivityTest instance
 * for its platform, login and screen opening. Each test opens a channel, turns voice mode on and
 * presses the talk button with synthetic touches. It then waits for the server's measured level of
 * what it heard, or for a refusal toast. ShadowAudioRecord's source feeds the microphone, and stop
 * clears it so one test's tone cannot reach the next.
 */
package com.mirolin.mindeye.android;

import static com.mirolin.mindeye.android.VideoCtrlActivityTest.tab;
import static com.mirolin.mindeye.android.VideoCtrlActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.mirolin.mindeye.android.huiyan.R;
import com.mirolin.mindeye.android.utils.MindeyeSQLiteHelper;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import stubs.AppStart;

/**
 * Talk to a camera from the video screen's voice mode: hold the talk button, the microphone's sound goes
 * to the stand-in platform's camera; and talk and recording on an offline camera. Same sandbox
 * configuration as VideoCtrlActivityTest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { RealTabs.Tab.class, RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Parent.class, RealTabs.Sandbox.class })
public class TabVideoActivityTest {
	// JUnit does not run this instance itself: its start and stop are called from this class's
	// @Before and @After, and its platform and controller fields are read directly.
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

	/** Opens a channel's video screen, waits for its picture (away: then it goes to the background and comes back) and turns voice mode on. */
	private View talkButton(String account, String pwd, int channelNo, boolean away) throws Exception {
		final VideoCtrlActivity vca = screen.open(account, pwd, 0, channelNo);
		until(() -> VideoCtrlActivityTest.shown(vca) != null);
		if (away) {
			// Pausing and then resuming sends the screen to the background and brings it back
			// before voice mode is turned on.
			screen.controller.pause().resume();
		}
		tab(vca, "tabVideo").findViewById(R.id.voice_mode_btn).performClick();
		// The talk button lives in the popup that voice mode opens, not in the tab's own layout.
		return vca.getRadioChatPopup().findViewById(R.id.btn_video_ctr_talk);
	}

	private static void touch(View v, int action) {
		// A single event at (1, 1) with zero down and event times; the tests send ACTION_DOWN as
		// the press and ACTION_UP as the release.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	@Test
	public void toneAtTheMicrophoneReachesTheCamera() throws Exception {
		// a 1 kHz tone of amplitude 8000 (RMS 5657)
		ShadowAudioRecord.setSource(AppStart.tone());
		// 通道1 of 福州信安 speaks speex, 通道2 ADPCM; the recorder halves the samples before coding
		// them, so half the tone's level arrives
		for (final int channelNo : new int[] { 1, 2 }) {
			// The second channel gets a fresh platform and login, so the shared screen object is
			// stopped and started again before the channel is opened.
			if (channelNo == 2) {
				screen.stop();
				screen.start();
			}
			View talk = talkButton("cs", "DEMO_PASSWORD", channelNo, false);
			touch(talk, MotionEvent.ACTION_DOWN);
			// 2828 is half the tone's RMS of 5657, and 400 is the tolerance allowed for coding
			// loss.
			until(() -> Math.abs(screen.platform.heard("MD0001", channelNo) - 2828) < 400);
			touch(talk, MotionEvent.ACTION_UP);
		}
	}

	@Test
	public void quietToneReachesTheCameraAtHalfItsLevelAfterTheScreenWasAway() throws Exception {
		// the tone at amplitude 250 (RMS 177)
		final ShadowAudioRecord.AudioRecordSource tone = AppStart.tone();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
				// Returns the tone's own count r, so the recorder sees an unchanged read length.
				int r = tone.readInByteArray(b, off, len, blocking);
				// Stops one byte short when r is odd, leaving a trailing half sample unchanged.
				for (int i = off; i + 1 < off + r; i += 2) {
					// Each little-endian 16-bit sample is divided by 32: amplitude 8000 / 32 =
					// 250, and RMS 5657 / 32 is about 177.
					short v = (short) ((short) ((b[i] & 0xff) | b[i + 1] << 8) / 32);
					b[i] = (byte) v;
					b[i + 1] = (byte) (v >> 8);
				}
				return r;
			}
		});
		// 通道2 speaks ADPCM; each sample is halved, so RMS 88 arrives
		View talk = talkButton("cs", "DEMO_PASSWORD", 2, true);
		touch(talk, MotionEvent.ACTION_DOWN);
		// 88 is half of 177, with a tolerance of 20.
		until(() -> Math.abs(screen.platform.heard("MD0001", 2) - 88) < 20);
		touch(talk, MotionEvent.ACTION_UP);
	}

	@Test
	public void offlineCameraTakesTalkAndACancelledRecording() throws Exception {
		// 菲比服饰二店 is offline: the video apply is refused and the video view gets no media connection
		final VideoCtrlActivity vca = screen.open("cs", "DEMO_PASSWORD", 2, 1);
		// Both the toast and the video view must be present before the tab is used.
		until(() -> "视频连接失败(4)".equals(ShadowToast.getTextOfLatestToast()) && vca.getVideoView() != null);
		TabVideoActivity video = (TabVideoActivity) tab(vca, "tabVideo");
		// what pressing the talk button runs on its worker thread
		video.new ApplyVoiceThread(VideoCtrlActivity.current).run();
		// a recording, the screen sent to the background (its stop clears the frame times) and back, then
		// cancelled: with no frame time, it is stored with none
		video.findViewById(R.id.videoTime_mode_btn).performClick();
		// The record dialog stays open through this cycle, so its negative button is pressed only
		// after the screen has come back.
		screen.controller.pause().stop().restart().resume();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the work the button posted before the database is read.
		shadowOf(Looper.getMainLooper()).idle();
		Cursor row = new MindeyeSQLiteHelper(vca).getReadableDatabase().query("Videos", null, null, null, null, null, null);
		assertTrue(row.moveToFirst());
		// A sum of 0 means both StartTime and EndTime are 0, provided neither is negative.
		assertEquals(0, row.getInt(row.getColumnIndex("StartTime")) + row.getInt(row.getColumnIndex("EndTime")));
		// its empty file goes, as the other tests take the first file of the folder for theirs
		assertTrue(new File(row.getString(row.getColumnIndex("VideoPath"))).delete());
		row.close();
	}

	@Test
	public void talkIsRefusedOnABusyChannelAndWithoutTheRight() throws Exception {
		// 通道3 of 福州信安: its talk channel is taken
		View talk = talkButton("cs", "DEMO_PASSWORD", 3, false);
		touch(talk, MotionEvent.ACTION_DOWN);
		// Awaited rather than checked at once, because the refusal arrives from the server after
		// the press.
		until(() -> "没有输入输出设备，或设备被占用".equals(ShadowToast.getTextOfLatestToast()));
		touch(talk, MotionEvent.ACTION_UP);
		// The second account needs a fresh platform and login.
		screen.stop();
		screen.start();
		// viewer's rights are 1000: no talk
		RadioButton voice = (RadioButton) tab(screen.open("viewer", "VIEWER_PASSWORD", 0, 1), "tabVideo").findViewById(R.id.voice_mode_btn);
		voice.performClick();
		// The refusal comes during the click itself, so no wait is needed, and the radio button is
		// left unchecked.
		assertEquals("当前账号无对讲权限", ShadowToast.getTextOfLatestToast());
		assertFalse(voice.isChecked());
	}
}
