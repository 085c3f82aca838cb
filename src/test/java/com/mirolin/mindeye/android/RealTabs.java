/*
 * Five shadow classes meant to be registered together through @Config. The empty ones displace the
 * default tab shadows so the framework code runs. Parent restores getParent from the activity's
 * own field. Sandbox answers the check that starting a tab's activity makes.
 */
package com.mirolin.mindeye.android;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's own shadows of TabActivity, TabHost and TabSpec fake the tabs, and its Activity shadow
 * hides the parent; with these the framework's code runs: each tab's activity is started through
 * LocalActivityManager with the TabActivity as its parent. Use all five in @Config(shadows = ...).
 */
public class RealTabs {
	/**
	 * Has no members, so registering it leaves only the inherited ShadowActivityGroup behaviour in
	 * place of the default TabActivity shadow.
	 */
	@Implements(TabActivity.class)
	public static class Tab extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	/**
	 * A plain class with no members; registered for TabSpec, it adds no Robolectric behaviour over
	 * TabSpec's own methods.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(Activity.class)
	public static class Parent extends ShadowActivity {
		@RealObject
		Activity real;

		@Implementation
		protected Activity getParent() {
			// Reads the Activity's private mParent field directly, so a tab activity started by
			// LocalActivityManager reports the TabActivity that started it.
			return ReflectionHelpers.getField(real, "mParent");
		}
	}

	/** Starting an activity asks the package manager about SDK sandboxes, which Robolectric's does not answer. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class Sandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Always false, so no intent is treated as a sandbox activity and every start takes
			// the normal path.
			return false;
		}
	}
}
