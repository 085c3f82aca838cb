/*
 * Drives the playback screens end to end in the Robolectric sandbox. It borrows a
 * VideoCtrlActivityTest instance for its login, its video screen and its helpers files, tab and
 * until. Each test opens a channel and presses the video tab's playback button, then follows the
 * chain of activities the code starts. next() reads each started intent, checks its target class
 * and builds that activity. It keeps the controller in opened so stop() can tear these activities
 * down before the shared screen. Local playback needs a recording made first. Remote playback
 * queries time ranges and depends on the account's rights.
 */
package com.mirolin.mindeye.android;

import static com.mirolin.mindeye.android.VideoCtrlActivityTest.files;
import static com.mirolin.mindeye.android.VideoCtrlActivityTest.tab;
import static com.mirolin.mindeye.android.VideoCtrlActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mirolin.mindeye.android.huiyan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Playback from the video screen's playback button: a recording made there, played from the local list,
 * and ranges of the stand-in platform's recordings played remotely. Same sandbox configuration as
 * VideoCtrlActivityTest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { RealTabs.Tab.class, RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Parent.class, RealTabs.Sandbox.class })
public class VideoPlayBackPlayActivityTest {
	// Holds the video screen's controller; tabToChoose destroys that controller itself and sets it
	// to null once the button has finished the screen.
	private final VideoCtrlActivityTest screen = new VideoCtrlActivityTest();
	// Every activity built by next(), in the order started, so stop() can destroy them before the
	// shared screen stops.
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void start() throws Exception {
		screen.start();
	}

	@After
	public void stop() {
		// Each activity run by next() goes through pause, stop and destroy, so no playback screen
		// outlives its test.
		for (ActivityController<?> c : opened) {
			c.pause().stop().destroy();
		}
		screen.stop();
	}

	/** Waits for the activity the code starts next and runs it (until the test ends). */
	private <T extends Activity> T next(Class<T> type) throws Exception {
		// A one-element array, because the lambda given to until may only capture effectively
		// final locals but must hand back the intent it found.
		final Intent[] intent = new Intent[1];
		// Each call to getNextStartedActivity removes the intent it returns, so an intent read
		// here is never seen again by a later next().
		until(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(type.getName(), intent[0].getComponent().getClassName());
		// setup() takes the activity through creation to resumed and visible with the real intent,
		// so the extras the code put in reach it.
		ActivityController<T> c = Robolectric.buildActivity(type, intent[0]).setup();
		opened.add(c);
		return c.get();
	}

	/** Lets the main looper run for a while. */
	private static void pause(long ms) throws Exception {
		final long end = System.currentTimeMillis() + ms;
		until(() -> System.currentTimeMillis() > end);
	}

	private static String time(Activity play) {
		return ((TextView) play.findViewById(R.id.tv_currentTime)).getText().toString();
	}

	/** Moves the seek bar's thumb to a second of the range and lets go. */
	private static void seek(Activity play, int second) {
		SeekBar bar = (SeekBar) play.findViewById(R.id.seekBar);
		bar.setProgress(second);
		// setProgress alone does not end a touch, so the listener's onStopTrackingTouch is called
		// directly, as letting go of the thumb would.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	/** Opens 福州信安 通道1 and waits for its picture. */
	private VideoCtrlActivity watch(String account, String pwd) throws Exception {
		final VideoCtrlActivity vca = screen.open(account, pwd, 0, 1);
		until(() -> VideoCtrlActivityTest.shown(vca) != null);
		return vca;
	}

	/** The video tab's playback button: the video screen closes and the playback choice opens. */
	private VideoPlayBackChooseActivity tabToChoose(VideoCtrlActivity vca) throws Exception {
		tab(vca, "tabVideo").findViewById(R.id.video_playback_mode_btn).performClick();
		// The button must finish the video screen before the playback choice opens; its controller
		// is then torn down here and cleared, since that activity is gone.
		assertTrue(vca.isFinishing());
		screen.controller.pause().stop().destroy();
		screen.controller = null;
		return next(VideoPlayBackChooseActivity.class);
	}

	@Test
	public void recordingListsPlaysSeeksAndIsDeleted() throws Exception {
		final VideoCtrlActivity vca = watch("cs", "DEMO_PASSWORD");
		// The recording button runs for about four seconds before the dialog it shows is answered
		// with its negative button; the success toast marks a saved recording.
		tab(vca, "tabVideo").findViewById(R.id.videoTime_mode_btn).performClick();
		pause(4000);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		until(() -> vca.getString(R.string.video_ctl_record_success).equals(ShadowToast.getTextOfLatestToast()));
		// The recording leaves one video under userData and one picture under UserImgForVideoList;
		// only the first of each is taken, which the list count of 1 below relies on.
		File video = files("userData")[0];
		File picture = files("UserImgForVideoList")[0];

		tabToChoose(vca).findViewById(R.id.vpbc_playback_local).performClick();
		ListView list = (ListView) next(VideoPlayBackLocalActivity.class).findViewById(R.id.common_listview_lv);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(video.getName(), ((TextView) row.findViewById(R.id.tv_common_listitem_title)).getText());
		row.performClick();
		final Activity play = next(VideoPlayBackPlayActivity.class);
		// Play has begun once the picture has a background and the clock reads at least 00:02;
		// comparing strings works because the time is zero-padded mm:ss, e.g. "00:10" sorts after
		// "00:02".
		until(() -> play.findViewById(R.id.videoImage).getBackground() != null && time(play).compareTo("00:02") >= 0);
		// paused, the picture and the time stand still
		play.findViewById(R.id.iv_VideoState).performClick();
		// The 300 ms wait lets the pause take effect before the clock is read, so the second read
		// a second later must match it exactly.
		pause(300);
		String paused = time(play);
		pause(1000);
		assertEquals(paused, time(play));
		play.findViewById(R.id.iv_VideoState).performClick();
		// Play is resumed before the seek, so dropping the thumb at second 0 brings the clock back
		// to 00:00 or 00:01.
		seek(play, 0);
		until(() -> time(play).compareTo("00:01") <= 0);

		// The row built from the first list's adapter keeps its delete handler; confirming with
		// the positive button removes both files and opens a fresh local list, which must be
		// empty.
		row.findViewById(R.id.iv_common_listitem_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> !video.exists() && !picture.exists());
		list = (ListView) next(VideoPlayBackLocalActivity.class).findViewById(R.id.common_listview_lv);
		assertEquals(0, list.getAdapter().getCount());
		// the first list still shows the deleted row: deleting it again only opens the list anew
		row.findViewById(R.id.iv_common_listitem_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// That the next started activity is the local list is the whole check here.
		next(VideoPlayBackLocalActivity.class);
	}

	@Test
	public void remoteRangePlaysAndSeeks() throws Exception {
		// The far button on the playback choice opens the remote query screen.
		tabToChoose(watch("cs", "DEMO_PASSWORD")).findViewById(R.id.vpbc_playback_far).performClick();
		VideoPlayBackActivity query = next(VideoPlayBackActivity.class);
		// the range shown at first, now to the same time tomorrow, spans two days
		query.findViewById(R.id.searchButton).performClick();
		assertEquals("对不起，查询时间跨度只能在同一天之内", ShadowToast.getTextOfLatestToast());
		// 通道1 records 08:00-12:00 and 13:30-18:00 every day
		query.startDateListener.onDateSet(null, 2024, 4, 1);
		query.endDateListener.onDateSet(null, 2024, 4, 1);
		query.startTimeListener.onTimeSet(null, 12, 10);
		query.endTimeListener.onTimeSet(null, 12, 20);
		query.findViewById(R.id.searchButton).performClick();
		until(() -> "失败，找不到录像文件".equals(ShadowToast.getTextOfLatestToast()));
		// Even a failed query starts the playback screen; next() takes it off the started queue so
		// the following query's screen is the one read next.
		next(VideoPlayBackPlayActivity.class);

		// 08:00 to 08:02 opens the morning span, giving a two-minute range to play.
		query.startTimeListener.onTimeSet(null, 8, 0);
		query.endTimeListener.onTimeSet(null, 8, 2);
		query.findViewById(R.id.searchButton).performClick();
		final Activity play = next(VideoPlayBackPlayActivity.class);
		until(() -> play.findViewById(R.id.videoImage).getBackground() != null && time(play).compareTo("00:01") >= 0);
		// the time shown goes on from where the thumb was let go
		seek(play, 60);
		until(() -> time(play).compareTo("01:02") >= 0);
	}

	@Test
	public void remotePlaybackNeedsItsRight() throws Exception {
		// viewer's rights are 1000: no remote playback
		tabToChoose(watch("viewer", "VIEWER_PASSWORD")).findViewById(R.id.vpbc_playback_far).performClick();
		// The refusal toast is already shown when the click returns, so no wait is needed.
		assertEquals("当前账号无远程录像回放权限", ShadowToast.getTextOfLatestToast());
	}
}
