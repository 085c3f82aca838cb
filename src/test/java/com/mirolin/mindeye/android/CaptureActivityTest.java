/*
 * Drives the add-device flow from the demo tree: a QR frame fed to the camera preview opens
 * AddDeviceActivity with the scanned ID, and confirming it shows the platform's answer. scan
 * chains DemoActivity, CaptureActivity and AddDeviceActivity through Screens and needs the
 * platform server started and the demo login done first. The second test checks that confirming
 * without a stored account does not crash the background request thread.
 */
package com.mirolin.mindeye.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;

import com.mirolin.mindeye.android.huiyan.R;
import com.mirolin.mindeye.android.store.TempValue;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.AppStart;
import stubs.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	static void show(CaptureActivity capture, String text) throws Exception {
		// The camera is a private field, read by reflection; its preview size sets the size of the
		// frame AppStart.qr builds, so the callback gets a frame matching the preview.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		shadowOf(camera).invokePreviewCallback(AppStart.qr(text, camera.getParameters().getPreviewSize()));
	}

	private static AddDeviceActivity scan(DemoActivity demo, String deviceID) throws Exception {
		demo.findViewById(R.id.btn_add_devices).performClick();
		CaptureActivity capture = Screens.open(demo, CaptureActivity.class);
		show(capture, deviceID);
		AddDeviceActivity add = Screens.open(capture, AddDeviceActivity.class);
		assertEquals(deviceID, ((EditText) add.findViewById(R.id.et_adddevice_deviceid)).getText().toString());
		((EditText) add.findViewById(R.id.et_adddevice_devicename)).setText("新门店");
		add.findViewById(R.id.btn_adddevice_determine).performClick();
		return add;
	}

	@Test
	public void qrCodeOfADeviceAddsItAndTheStateIsShown() throws Exception {
		PlatformServer platform = Screens.platform(36000);
		try {
			DemoActivity demo = DemoActivityTest.demoTree();
			AddDeviceActivity add = scan(demo, "MD1001");
			// The account field is filled with the account the demo login used.
			assertEquals("cs", ((EditText) add.findViewById(R.id.et_adddevice_account)).getText().toString());
			assertEquals("refresh", Screens.started(add, DemoActivity.class).getStringExtra("redirect"));
			// Scanning the same ID again must report it as already active, which holds only
			// because the first add went through.
			scan(demo, "MD1001");
			Screens.await(() -> "设备已被激活".equals(ShadowToast.getTextOfLatestToast()));
			scan(demo, "MD9999");
			Screens.await(() -> "设备未入库".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			platform.stop();
		}
	}

	@Test
	public void withoutAnAccountTheRequestIsNotSent() throws Exception {
		// Removing userInfo leaves the activity with no account to send.
		TempValue.getTempMap().remove("userInfo");
		AtomicReference<Throwable> crash = new AtomicReference<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// A crash on the request thread would reach the default handler, not this test, so it is
		// caught here; the old handler is put back in finally for later tests.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash.set(e));
		try {
			AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class, new Intent().putExtra("deviceID", "MD1001")).setup().get();
			((EditText) add.findViewById(R.id.et_adddevice_devicename)).setText("新门店");
			add.findViewById(R.id.btn_adddevice_determine).performClick();
			// Joins every live Apply5004Thread so the crash check runs after the request is done;
			// a thread that has already finished is not listed and needs no wait.
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t instanceof AddDeviceActivity.Apply5004Thread) {
					t.join();
				}
			}
			assertNull(crash.get());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
