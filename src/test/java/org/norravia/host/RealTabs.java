package org.norravia.host;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setup: Robolectric's own shadows of TabHost and TabActivity keep a list of tab specs instead
 * of building the tabs. These shadows (named in robolectric.properties) take their place, so the
 * framework's real tab host runs and builds its indicator views; the activity each tab shows is
 * built by Robolectric, as the framework's LocalActivityManager would start it, and its window's
 * view goes into the tab content.
 */
public class RealTabs {
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup { }

	@Implements(TabHost.TabSpec.class)
	public static class Spec { }

	@Implements(TabActivity.class)
	public static class Activity extends ShadowActivity { }

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity { }

	@Implements(LocalActivityManager.class)
	public static class Manager {
		private final Map<String, android.app.Activity> activities = new HashMap<String, android.app.Activity>();
		private android.app.Activity current;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			try {
				Class<? extends android.app.Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class);
				current = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			activities.put(id, current);
			return current.getWindow();
		}

		@Implementation
		protected android.app.Activity getActivity(String id) {
			return activities.get(id);
		}

		@Implementation
		protected android.app.Activity getCurrentActivity() {
			return current;
		}
	}
}
