/*
 * Opens the video screen the way the organisation tree does. It logs in on a fresh PlatformServer,
 * builds a device node with one channel node, puts the list and context into TempValue, and then
 * builds VideoCtrlActivity. Each test waits with until for frames, sound, toasts or files. stop
 * pauses, stops and destroys the screen, drops the client session and stops the server.
 * TabVideoActivityTest reuses an instance, calling start, open and stop itself.
 */
package com.mirolin.mindeye.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TabWidget;

import com.mirolin.mindeye.android.huiyan.R;
import com.mirolin.mindeye.android.store.TempValue;
import com.mirolin.mindeye.android.ui.service.UserInfo;
import com.mirolin.mindeye.android.utils.AndroidEnv;
import com.mirolin.mindeye.android.utils.MindeyeSQLiteHelper;
import com.mirolin.mindeye.android.view.TreeElement;
import com.mirolin.mindeye.common.video.VideoInfo;
import com.mirolin.mindeye.message.protocal.NodeInfo;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.platform.PlatformServer;

/**
 * The video screen opened as the organisation tree opens it, on a session logged in on the stand-in
 * platform. Same sandbox configuration as the codec tests (JNI libraries).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { RealTabs.Tab.class, RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Parent.class, RealTabs.Sandbox.class })
public class VideoCtrlActivityTest {
	// Package-visible so that TabVideoActivityTest can ask the server what the camera heard.
	PlatformServer platform;
	private UserInfo userInfo;
	// Null until open runs; a test that destroys the screen itself sets it back to null, so stop
	// does not destroy it twice.
	ActivityController<VideoCtrlActivity> controller;

	@Before
	public void start() throws Exception {
		// Started on port 0; login reads the real dispatch port back from the server.
		platform = Screens.platform(0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// External storage is mounted with registered sizes, so the code under test finds storage
		// available with space.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
	}

	@After
	public void stop() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		// Requires that open has run, because userInfo is set only there.
		userInfo.getClientConnection().disConnection();
		platform.stop();
	}

	/** Logs in through the three hops and opens a channel of the login's child device as TreeViewAdapter does. */
	VideoCtrlActivity open(String account, String pwd, int device, int channelNo) {
		userInfo = Screens.login(platform, account, pwd);

		// device indexes the login's child nodes; the tests use 0 and 2.
		NodeInfo deviceInfo = userInfo.getLoginResponseBean().getChildrenInfo().get(device);
		TreeElement parent = new TreeElement(deviceInfo.getId(), deviceInfo.getName());
		parent.setNodeInfo(deviceInfo);
		NodeInfo channel = new NodeInfo();
		channel.setName("通道" + channelNo);
		channel.setType(3);
		channel.setChannelNo(channelNo);
		channel.setDeviceID(deviceInfo.getDeviceID());
		// The camera's id joins the device id and the channel number: device id 7 with channel 2
		// gives "7-2".
		TreeElement camera = new TreeElement(deviceInfo.getId() + "-" + channelNo, channel.getName());
		camera.setNodeInfo(channel);
		parent.addChild(camera);
		// The screen reads its channel list, device name, selected position 0 and session from
		// TempValue, so all four must be set before the activity is built.
		TempValue.getTempMap().put("nodeList", parent.getChildList());
		TempValue.getTempMap().put("parentNodeName", parent.getOutlineTitle());
		TempValue.getTempMap().put("position", 0);
		TempValue.getTempMap().put("userInfo", userInfo);
		controller = Robolectric.buildActivity(VideoCtrlActivity.class).setup();
		return controller.get();
	}

	static void until(Callable<Boolean> condition) throws Exception {
		// Unlike Screens.await, this allows 20 s and fails inside the loop with "timed out",
		// without checking again after the deadline.
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	static Bitmap shown(VideoCtrlActivity vca) {
		BitmapDrawable d = (BitmapDrawable) ((ImageView) vca.findViewById(R.id.videoImage)).getDrawable();
		// Null until a frame has been set on the image view.
		return d == null ? null : d.getBitmap();
	}

	static Activity tab(VideoCtrlActivity vca, String tag) {
		// Tab activities are found by tag through the LocalActivityManager, which the RealTabs
		// shadows leave to the framework.
		return vca.getLocalActivityManager().getActivity(tag);
	}

	static File[] files(String dir) {
		// Files go under the huiyan folder by kind and account; listFiles gives null for a missing
		// folder, which becomes an empty array.
		File[] files = new File(AndroidEnv.SDCARD_PATH + "/huiyan/" + dir + "/cs/").listFiles();
		return files == null ? new File[0] : files;
	}

	@Test
	public void liveFramesAreShown() throws Exception {
		final VideoCtrlActivity vca = open("cs", "DEMO_PASSWORD", 0, 1);
		until(() -> shown(vca) != null);
		Bitmap frame = shown(vca);
		assertEquals(320, frame.getWidth());
		// 通道1 of 福州信安 films a 1e50a0 background
		int c = frame.getPixel(40, 200);
		// Red and blue must each be within 16 of 0x1e and 0xa0; the colour in hex is the failure
		// message.
		assertTrue(Integer.toHexString(c), Math.abs(Color.red(c) - 0x1e) < 16 && Math.abs(Color.blue(c) - 0xa0) < 16);
		assertTrue(TempValue.getTempMap().get("videoImg") != null);
		// a lost login connection is made again and logged in
		userInfo.getClientConnection().disConnection();
		vca.reConnection();
		// reConnection has connected again by the time it returns, since the connector is checked
		// right after.
		assertTrue(userInfo.getClientConnection().getConnector().isActive());
		// closing the screen (here as for a rebuild, without finishing) closes its media connection, and a
		// frame still on the way starts no player again
		controller.pause().stop().destroy();
		// Cleared so that the @After stop does not destroy the screen a second time.
		controller = null;
		((Handler) ReflectionHelpers.getField(vca, "playVideoHandler")).obtainMessage(0, new VideoInfo()).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		// A frame message posted to the screen's handler after destroy must leave the player's
		// playVideoThread null once the looper has run it.
		assertNull(ReflectionHelpers.getField(ReflectionHelpers.getField(vca, "videoPlayer"), "playVideoThread"));
		// the session closes on MINA's processor thread, a moment after the screen's close
		until(() -> !vca.getVideoView().getVmindeyeClient().getConnector().isActive());
	}

	@Test
	public void deviceAudioReachesTheAudioTrack() throws Exception {
		final AtomicInteger written = new AtomicInteger();
		// Counts every byte the app writes to any AudioTrack.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.addAndGet(data.length));
		// 通道2 sends ADPCM; the talk encoder follows the device's voice type
		final VideoCtrlActivity vca = open("cs", "DEMO_PASSWORD", 0, 2);
		// Waits for more than 6400 bytes, then checks the voice type the screen took from this
		// channel.
		until(() -> written.get() > 6400);
		assertEquals(1, vca.getVoiceType());
	}

	@Test
	public void screenshotWritesAPicture() throws Exception {
		final VideoCtrlActivity vca = open("cs", "DEMO_PASSWORD", 0, 1);
		until(() -> shown(vca) != null);
		tab(vca, "tabVideo").findViewById(R.id.screenshot_mode_btn).performClick();
		until(() -> vca.getString(R.string.video_ctl_screenshot_success).equals(ShadowToast.getTextOfLatestToast()));
		// Counts the account's userImg folder, so it must hold no earlier image: exactly one png
		// is expected.
		assertEquals(1, files("userImg").length);
		assertTrue(files("userImg")[0].getName().endsWith(".png"));
	}

	@Test
	public void recordingWritesTheStreamAndItsRow() throws Exception {
		final VideoCtrlActivity vca = open("cs", "DEMO_PASSWORD", 0, 1);
		until(() -> shown(vca) != null);
		tab(vca, "tabVideo").findViewById(R.id.videoTime_mode_btn).performClick();
		// Records for 1.5 s of real time, so the stream has data before the dialog's negative
		// button is pressed.
		Thread.sleep(1500);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		until(() -> vca.getString(R.string.video_ctl_record_success).equals(ShadowToast.getTextOfLatestToast()));
		// The folder's first file is taken as this recording, which is why the offline test
		// deletes its own.
		File video = files("userData")[0];
		assertTrue(video.length() > 1000);
		Cursor row = new MindeyeSQLiteHelper(vca).getReadableDatabase().query("Videos", null, null, null, null, null, null);
		assertTrue(row.moveToFirst());
		assertEquals("cs", row.getString(row.getColumnIndex("UserName")));
		assertEquals(video.getPath(), row.getString(row.getColumnIndex("VideoPath")));
		// The row's ImgForVideoListPath must also name a file that exists.
		assertTrue(new File(row.getString(row.getColumnIndex("ImgForVideoListPath"))).isFile());
		row.close();
	}

	@Test
	public void ptzPressMovesTheCamera() throws Exception {
		final VideoCtrlActivity vca = open("cs", "DEMO_PASSWORD", 0, 1);
		TabWidget tabs = vca.getTabHost().getTabWidget();
		// Tab index 1 holds the tabYuntai activity used below.
		tabs.getChildAt(1).performClick();
		assertEquals(1, vca.getTabHost().getCurrentTab());
		tab(vca, "tabYuntai").findViewById(R.id.ctl_mode_btn).performClick();
		// the camera points at the middle: a dark box over x 130..190 of 320
		until(() -> shown(vca) != null);
		// Before the move, the pixel at (120, 120) lies just left of the dark box and is bright
		// blue.
		assertTrue(Color.blue(shown(vca).getPixel(120, 120)) > 120);
		vca.findViewById(R.id.k_l).performClick();
		// After the k_l button is clicked, the dark box reaches (120, 120) and the pixel's blue
		// drops below 80.
		until(() -> Color.blue(shown(vca).getPixel(120, 120)) < 80);
	}

	@Test
	public void ptzTabIsRefusedWithoutTheRight() throws Exception {
		// viewer's rights are 1000: live view only
		VideoCtrlActivity vca = open("viewer", "VIEWER_PASSWORD", 0, 1);
		vca.getTabHost().getTabWidget().getChildAt(1).performClick();
		// The tab switch is refused, so the current tab stays at 0.
		assertEquals(0, vca.getTabHost().getCurrentTab());
		assertEquals("当前账号无云台操作权限", ShadowToast.getTextOfLatestToast());
	}
}
