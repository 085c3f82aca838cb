/*
 * Sends feedback through FeedbackActivity to a local MailServer and checks what arrives. pick
 * fills a grid slot through its popup and a gallery result the test delivers, and submit types the
 * two fields, taps submit and waits for the toast that ends every attempt. A fresh activity is
 * built for each test, the server is stopped after each, and MailServer.received lists the mails
 * the server took in.
 */
package com.mirolin.mindeye.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.mirolin.mindeye.android.huiyan.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.mail.MailServer;

/**
 * Native graphics make the bitmap fill and PNG compression real, so a picked file's bytes can be
 * compared with the mail's attachments.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final MailServer server = new MailServer("feedback@mail.example", "YOUR_MAIL_PASSWORD");
	/**
	 * Built as a field, so each test gets its own activity already through setup.
	 */
	private final FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

	@After
	public void stop() {
		server.stop();
	}

	/** The popup menu of one grid slot. */
	private View menu(int slot) {
		GridView grid = activity.findViewById(R.id.addImgGridView);
		// Clicking a slot opens its popup, which is then the application's latest popup window.
		grid.performItemClick(grid.getChildAt(slot), slot, slot);
		return shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** A picture picked from the gallery for one grid slot, as the popup and the gallery hand it back. */
	private File pick(int slot, int color) throws Exception {
		File file = tmp.newFile(slot + ".png");
		// A 120 × 80 image filled with one colour gives each slot a distinct file to match against
		// the attachments.
		Bitmap bm = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		menu(slot).findViewById(R.id.btn_pick_photo).performClick();
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
		// The gallery is asked with request code 0, and the result comes back OK with the file's
		// Uri as the chosen picture.
		assertEquals(0, gallery.requestCode);
		shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		return file;
	}

	private String submit(String mobile, String content) throws Exception {
		// Clearing toasts first lets the loop wait for this submit's toast rather than an older
		// one.
		ShadowToast.reset();
		((EditText) activity.findViewById(R.id.feedback_mobile_text)).setText(mobile);
		((EditText) activity.findViewById(R.id.feedback_content_text)).setText(content);
		activity.findViewById(R.id.feedback_submit).performClick();
		// Idles the main looper while polling up to 30 s for the toast that ends a submit; null is
		// returned if none shows.
		for (long end = System.currentTimeMillis() + 30_000; ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void feedbackWithTwoPicturesArrivesByMail() throws Exception {
		server.start();
		// a plain app on this SDK may not read the phone number or the IMEI
		shadowOf(activity.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		File red = pick(0, Color.RED);
		File blue = pick(1, Color.BLUE);
		menu(2).findViewById(R.id.btn_cancel).performClick(); // a slot opened and left empty
		menu(0).findViewById(R.id.btn_cancel).performClick(); // a slot with a picture opened and left as it is

		assertEquals(activity.getString(R.string.success_feedback_sendMail), submit("13800138000", "画面卡顿"));
		List<MailServer.Mail> mails = MailServer.received();
		assertEquals(1, mails.size());
		MailServer.Mail mail = mails.get(0);
		assertEquals("思维眼Android手机客户端反馈信息", mail.subject());
		// The body starts with the mobile, then the content, each followed by a line break tag,
		// then device details beginning with MODEL.
		assertTrue(mail.html(), mail.html().startsWith("13800138000<br/>画面卡顿<br/>MODEL: "));
		assertEquals(2, mail.pictures().size());
		// Attachments keep slot order and carry the picked files byte for byte.
		assertArrayEquals(Files.readAllBytes(red.toPath()), mail.pictures().get(0));
		assertArrayEquals(Files.readAllBytes(blue.toPath()), mail.pictures().get(1));
	}

	@Test
	public void emptyMobileSendsNothingAndServerDownFails() throws Exception {
		server.start();
		// An empty mobile is reported before the content is checked, and neither empty field sends
		// mail.
		assertEquals(activity.getString(R.string.error_feedback_empty_mobile), submit("", "画面卡顿"));
		assertEquals(activity.getString(R.string.error_feedback_empty_content), submit("13800138000", ""));
		assertTrue(MailServer.received().isEmpty());

		// With the server stopped, sending fails and the failure toast is shown.
		server.stop();
		assertEquals(activity.getString(R.string.error_feedback_sendMail_fail), submit("13800138000", "画面卡顿"));
	}
}
