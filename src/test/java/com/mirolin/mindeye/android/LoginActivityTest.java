/*
 * Runs LoginActivity against the local platform server. A good login opens DemoActivity with the
 * root node and stores the password, bad input shows its error toast, an unreachable dispatch,
 * control or login server shows the no-response toast, saved settings change where login connects,
 * and remembered accounts fill the form from the dropdown. login and row are also used by the tree
 * and capture tests.
 */
package com.mirolin.mindeye.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirolin.mindeye.android.huiyan.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * Ticks the checkbox before tapping login; the first test then finds the password stored under
	 * the user name in the userInfo preferences.
	 */
	private static LoginActivity login(String user, String pwd) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.login_username_text)).setText(user);
		((EditText) activity.findViewById(R.id.login_password_text)).setText(pwd);
		((CheckBox) activity.findViewById(R.id.login_custom_checkbox)).setChecked(true);
		activity.findViewById(R.id.login_button).performClick();
		return activity;
	}

	/**
	 * Inflates a fresh row at index i, with no recycled view and no parent, and returns the text
	 * of the view with the given id.
	 */
	static String row(ListAdapter adapter, int i, int textId) {
		return ((TextView) adapter.getView(i, null, null).findViewById(textId)).getText().toString();
	}

	@Test
	public void threeHopsShowTheTreeAndBadInputShowsItsToast() throws Exception {
		PlatformServer platform = Screens.platform(36000);
		try {
			LoginActivity activity = login("cs", "DEMO_PASSWORD");
			DemoActivity demo = Screens.open(activity, DemoActivity.class);
			assertEquals(1, demo.getListAdapter().getCount());
			assertEquals("慧眼演示", row(demo.getListAdapter(), 0, R.id.text));
			assertEquals("DEMO_PASSWORD", activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("cs", null));

			// A wrong password needs the server's answer, so its toast is awaited; an empty user
			// name is refused before any request, so its toast is read straight away.
			login("cs", "WRONG");
			Screens.await(() -> activity.getString(R.string.error_login_AccountOK_PwdWrong).equals(ShadowToast.getTextOfLatestToast()));
			login("", "WRONG");
			assertEquals(activity.getString(R.string.error_login_empty_username), ShadowToast.getTextOfLatestToast());
		} finally {
			platform.stop();
		}
	}

	@Test
	public void unreachableServerShowsNoResponse() throws Exception {
		// The path is relative to the directory the tests run in.
		String data = new String(Files.readAllBytes(Paths.get("stubs/platform-data.json")), StandardCharsets.UTF_8);
		// no dispatch server; then a control server, then a login server that no one answers (loopback 127.0.0.2)
		for (String host : new String[] { null, "controlHost", "loginHost" }) {
			PlatformServer platform = null;
			if (host != null) {
				Path file = Files.createTempFile("platform", ".json");
				// Rewrites only the first entry for this host to an address where nothing answers;
				// the pattern needs the key, a colon, one space and a quoted value, or the data
				// stays as it was.
				Files.write(file, data.replaceFirst("\"" + host + "\": \"[^\"]*\"", "\"" + host + "\": \"127.0.0.2\"").getBytes(StandardCharsets.UTF_8));
				platform = new PlatformServer(file.toString());
				platform.start(36000);
			}
			try {
				// Clears earlier toasts so each pass waits for its own.
				ShadowToast.reset();
				LoginActivity activity = login("cs", "DEMO_PASSWORD");
				// All three cases end with the same no-response toast.
				Screens.await(() -> activity.getString(R.string.error_login_dispatch_no).equals(ShadowToast.getTextOfLatestToast()));
			} finally {
				if (platform != null) {
					platform.stop();
				}
			}
		}
	}

	@Test
	public void savedSettingsAreTheServersTheLoginUses() throws Exception {
		// The dispatch port is read back from the platform and typed into both port fields, so
		// reaching DemoActivity shows the login used the saved settings.
		PlatformServer platform = Screens.platform(0);
		try {
			LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
			activity.findViewById(R.id.menu_settings).performClick();
			UserSettingActivity settings = Screens.open(activity, UserSettingActivity.class);
			((EditText) settings.findViewById(R.id.us_port1)).setText("" + platform.getDispatchPort());
			((EditText) settings.findViewById(R.id.us_port2)).setText("" + platform.getDispatchPort());
			settings.findViewById(R.id.us_set).performClick();
			Screens.open(login("cs", "DEMO_PASSWORD"), DemoActivity.class);
		} finally {
			platform.stop();
		}
	}

	@Test
	public void rememberedAccountFillsTheFieldsAndCanBeDeleted() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		SharedPreferences users = activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// An empty password still counts as a remembered account; commit writes both before the
		// dropdown reads them.
		users.edit().putString("cs", "DEMO_PASSWORD").putString("viewer", "").commit();
		activity.findViewById(R.id.login_arrow).performClick();
		ListView list = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.login_list_ul);
		assertEquals(2, list.getAdapter().getCount());
		// The order of the two entries is not fixed, so the viewer row is found by its item.
		int viewer = "viewer".equals(list.getAdapter().getItem(0)) ? 0 : 1;
		list.getAdapter().getView(viewer, null, list).findViewById(R.id.login_del_ul).performClick();
		// Idling the main looper runs any work the delete posted before the preferences and the
		// list are checked.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertFalse(users.contains("viewer"));
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.login_ul_item_text).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals("cs", ((EditText) activity.findViewById(R.id.login_username_text)).getText().toString());
		assertEquals("DEMO_PASSWORD", ((EditText) activity.findViewById(R.id.login_password_text)).getText().toString());
		// Choosing a remembered account also ticks the checkbox.
		assertTrue(((CheckBox) activity.findViewById(R.id.login_custom_checkbox)).isChecked());
	}
}
