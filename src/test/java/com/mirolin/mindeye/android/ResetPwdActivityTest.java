/*
 * Drives the password change screen against a local PlatformServer. reset fills the three fields
 * and clicks the change button. It then checks that the main thread stays responsive while the
 * server is held, and waits for the expected toast. The test changes the password, shows that the
 * old one is refused, and changes it back, restoring the account's first password.
 */
package com.mirolin.mindeye.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.mirolin.mindeye.android.huiyan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class ResetPwdActivityTest {

	/**
	 * toast is the exact text expected in the latest toast; ShadowToast is reset at the end so the
	 * next call cannot match the previous toast.
	 */
	private static void reset(PlatformServer platform, String account, String oldPwd, String newPwd, String toast) throws Exception {
		ResetPwdActivity activity = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.resetpwd_username_text)).setText(account);
		((EditText) activity.findViewById(R.id.resetpwd_oldpassword_text)).setText(oldPwd);
		((EditText) activity.findViewById(R.id.resetpwd_password_text)).setText(newPwd);
		// Runs whatever setup and text entry posted before the button is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.resetpwd_button).performClick();
		// the login's result is handled while the stand-in is slow to answer the change
		for (long end = System.currentTimeMillis() + 15000; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end;) {
			// Leaves once the main looper has a queued task, or after 15 s.
			Thread.sleep(20);
		}
		long start = System.currentTimeMillis();
		// Holding the server's monitor, as the map test does, keeps the server slow to answer
		// while the main looper's queued work runs; the time check below measures only that work.
		synchronized (platform) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		// the screen did not wait for the answer (a send gives up after 10 s)
		assertTrue(System.currentTimeMillis() - start < 5000);
		// Awaited outside the lock, so the server can answer and the toast for the result can be
		// posted.
		Screens.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	@Test
	public void passwordChangeReachesTheStandIn() throws Exception {
		PlatformServer platform = Screens.platform(36000);
		try {
			reset(platform, "cs", "DEMO_PASSWORD", "NEW_PASSWORD", "密码修改成功");
			// the old password no longer logs in (700 answers 2); the new one does
			reset(platform, "cs", "DEMO_PASSWORD", "NEW_PASSWORD", RuntimeEnvironment.getApplication().getString(R.string.error_login_account_no));
			// Changes the password back so the account logs in with its first password again
			// afterwards.
			reset(platform, "cs", "NEW_PASSWORD", "DEMO_PASSWORD", "密码修改成功");
		} finally {
			platform.stop();
		}
	}
}
