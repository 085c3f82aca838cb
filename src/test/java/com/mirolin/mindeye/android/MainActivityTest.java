/*
 * Robolectric tests of the main menu screen. One test clicks each menu button in turn and checks
 * which activity each click asks to start. The other serves an update description from a local
 * UpdateServer and checks that opening the menu shows that description in a dialog. Both build
 * MainActivity through its full setup, so its creation-time work runs every time.
 */
package com.mirolin.mindeye.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.mirolin.mindeye.android.app.BaseLauncher;
import com.mirolin.mindeye.android.huiyan.R;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.update.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void menuOpensEachScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(BaseLauncher.class, RuntimeEnvironment.getApplication().getClass());
		// The two arrays are parallel: the button at index i must start the screen at index i, so
		// a new menu entry goes into both at the same position.
		int[] buttons = { R.id.main_button_login, R.id.main_button_demo, R.id.main_button_tianditu,
				R.id.main_button_help, R.id.main_button_aboutus, R.id.main_button_feedback };
		Class<?>[] screens = { LoginActivity.class, DemoActivity.class, TiandituActivity.class,
				HelpActivity.class, AboutusActivity.class, FeedbackActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			// getNextStartedActivity pops the oldest recorded start, so each click's intent is
			// consumed before the next button is clicked; a click that started nothing gives null
			// here and the test ends in an exception.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void openingChecksForAnUpdate() throws Exception {
		Path data = Files.createTempFile("update", ".json");
		// The JSON holds the version, description and archive fields; the assertion below expects
		// the description text to become the dialog's message.
		Files.write(data, "{\"version\":\"2.0\",\"description\":\"newer\",\"archive\":\"pom.xml\"}".getBytes());
		UpdateServer server = new UpdateServer(data).start();
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			// The dialog is awaited while the main looper is idled, because it is not there yet
			// when setup returns.
			Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("newer", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			// Stopped in finally so that a failed assertion does not leave the server running for
			// later tests.
			server.stop();
		}
	}
}
