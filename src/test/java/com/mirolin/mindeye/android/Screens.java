/*
 * Tests start a PlatformServer here and log in with LoginFlowService directly, with no login
 * screen. They then wait on conditions by idling the main looper in short steps. started and open
 * build on that wait: they catch the intent a screen fires for a given class and launch that
 * screen from it.
 */
package com.mirolin.mindeye.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mirolin.mindeye.android.ui.service.LoginFlowService;
import com.mirolin.mindeye.android.ui.service.UserInfo;
import com.mirolin.mindeye.android.ui.view.LoginView;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stubs.platform.PlatformServer;

/** Helpers for the screen tests: the stand-in platform, waiting while the main looper turns, the next screen. */
public class Screens {

	/** The stand-in platform; port 36000 is the dispatch port the client uses by default. */
	static PlatformServer platform(int port) throws IOException {
		PlatformServer platform = new PlatformServer("stubs/platform-data.json");
		platform.start(port);
		return platform;
	}

	/** Logs the account in on the stand-in through the three hops of LoginFlowService, as the login screen does. */
	public static UserInfo login(PlatformServer platform, String account, String pwd) {
		Map<String, String> dispatch = new HashMap<String, String>();
		dispatch.put("serverIp", "dispatch-a.example");
		// The dispatch port is read back from the server rather than assumed, so login also works
		// when the server was started with 0, as VideoCtrlActivityTest does.
		dispatch.put("serverPort", String.valueOf(platform.getDispatchPort()));
		UserInfo userInfo = new UserInfo();
		userInfo.setAccount(account);
		userInfo.setPwd(pwd);
		LoginFlowService flow = new LoginFlowService();
		flow.setServerList(Collections.singletonList(dispatch));
		flow.setUserInfo(userInfo);
		// LoginView.loginAccount is static, so this value stays for later tests in the same
		// process until it is set again.
		LoginView.loginAccount = account;
		// A false result fails the test here instead of letting later steps fail on a session that
		// never logged in.
		assertTrue(flow.login(account, pwd));
		return userInfo;
	}

	/**
	 * Checks the condition, then idles the main looper and sleeps 20 ms, until the condition holds
	 * or 15 s pass. The final assert checks once more, so a condition met on the last turn still
	 * passes.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Waits until a screen of that class is started (others are passed over) and the intent that starts it. */
	static Intent started(Activity from, Class<?> cls) throws InterruptedException {
		Intent[] found = new Intent[1];
		await(() -> {
			// Drains started intents in order, passing over those with no component or for another
			// class. found[0] stops the draining once a match is kept, so later intents remain for
			// other calls.
			for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null;) {
				if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	static <T extends Activity> T open(Activity from, Class<T> cls) throws InterruptedException {
		// Builds the target with the very intent that started it, so the new screen sees the
		// extras the sending screen put in.
		return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
	}
}
