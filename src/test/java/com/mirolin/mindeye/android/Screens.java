package com.mirolin.mindeye.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stubs.platform.PlatformServer;

/** Helpers for the screen tests: the stand-in platform, waiting while the main looper turns, the next screen. */
class Screens {

	/** The stand-in platform; port 36000 is the dispatch port the client uses by default. */
	static PlatformServer platform(int port) throws IOException {
		PlatformServer platform = new PlatformServer("stubs/platform-data.json");
		platform.start(port);
		return platform;
	}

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
		return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
	}
}
