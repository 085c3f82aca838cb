/*
 * Checks the host settings screen. The first host field starts at its default, saving writes the
 * host and port to the userHostSetting preferences, and the default button restores both the field
 * and the stored port.
 */
package com.mirolin.mindeye.android;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.mirolin.mindeye.android.huiyan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSettingActivityTest {

	@Test
	public void savedHostsAreStoredAndDefaultsRestored() {
		UserSettingActivity activity = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		EditText host1 = activity.findViewById(R.id.us_host1);
		assertEquals("server1.example", host1.getText().toString());
		host1.setText("dispatch-a.example");
		((EditText) activity.findViewById(R.id.us_port1)).setText("36001");
		// The click stores the values before it returns, since the preferences are read right
		// after with no looper idling.
		activity.findViewById(R.id.us_set).performClick();
		SharedPreferences prefs = activity.getSharedPreferences("userHostSetting", Context.MODE_PRIVATE);
		assertEquals("dispatch-a.example", prefs.getString("host1", null));
		assertEquals("36001", prefs.getString("port1", null));
		// Restoring defaults rewrites the stored values too, not only the field, as the stored
		// port shows.
		activity.findViewById(R.id.us_setDefault).performClick();
		assertEquals("server1.example", host1.getText().toString());
		assertEquals("36000", prefs.getString("port1", null));
	}
}
