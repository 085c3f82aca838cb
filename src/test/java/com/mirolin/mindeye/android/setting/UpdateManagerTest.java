/*
 * Exercises UpdateManager against a local UpdateServer that serves a JSON file, and also by
 * feeding parseVersionInfo answers directly. A newer version shows a dialog whose message is the
 * description. Accepting it downloads the archive named in the JSON into the sd-card folder. The
 * test then checks that no activity is started for an archive that is not a signed APK. Equal
 * versions and text that is not JSON show nothing, and version parts compare as numbers.
 */
package com.mirolin.mindeye.android.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import com.mirolin.mindeye.android.utils.AndroidEnv;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.update.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

	/**
	 * Idles the main looper every 20 ms for up to ten seconds so posted dialogs and progress
	 * updates run; the final assert fails the test if the condition never held.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndAnUnsignedArchiveIsNotInstalled() throws Exception {
		// Marks external storage as mounted before the manager looks for its download folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Path data = Files.createTempFile("update", ".json");
		// The archive is a build output of known length that is not a signed APK, so the download
		// can be measured and no install should follow.
		Files.write(data, "{\"version\":\"1.1\",\"description\":\"new\",\"archive\":\"target/resources.ap_\"}".getBytes());
		UpdateServer server = new UpdateServer(data).start();
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			UpdateManager manager = new UpdateManager(activity);
			manager.checkUpdateInfo(manager);
			await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("new", shadowOf(notice).getMessage().toString());
			notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			File saved = new File(AndroidEnv.SDCARD_PATH + "/mindeye_huiyan/mindeye_huiyan_Release.apk");
			// The download is done only when the static progress reaches 100 and the saved file
			// has the archive's full length.
			await(() -> UpdateManager.progress == 100 && saved.length() == new File("target/resources.ap_").length());
			shadowOf(Looper.getMainLooper()).idle();
			// No started activity means the finished download led to no install intent.
			assertNull(shadowOf(activity).getNextStartedActivity());
		} finally {
			server.stop();
		}
	}

	@Test
	public void sameVersionOrBadAnswerShowsNothing() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UpdateManager manager = new UpdateManager(activity);
		// Version 1.0 is not offered, and neither is text that is not JSON; 1.0.1 is newer by its
		// third part, so it shows a dialog.
		manager.parseVersionInfo("{\"version\":\"1.0\",\"url\":\"http://update-server.example:8080/x\"}");
		manager.parseVersionInfo("not json");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		manager.parseVersionInfo("{\"version\":\"1.0.1\"}");
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void twoDigitPartIsNewerThanOneDigitPart() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Sets the installed version to 1.9; 1.10 must count as newer, so parts compare as numbers
		// (10 above 9), not as strings, where "1.10" sorts before "1.9".
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.9";
		new UpdateManager(activity).parseVersionInfo("{\"version\":\"1.10\"}");
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
