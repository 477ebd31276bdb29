/*
 * Checks the ShowAlert screen in both of its modes, with the tab activity from launch() kept in
 * setUp. Started by Norravia.show_no_internet, its close button finishes the alert, the tabs and
 * the main activity, and kills the process. Started with another message, close finishes only the
 * alert. A later alert with no message shows the last message again.
 */
package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.meldevo.Norravia.Norravia;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import com.facebook.android.R;

/** ShowAlert: a message with a close button; "NO internet connection" ends the app. */
@RunWith(RobolectricTestRunner.class)
public class ShowAlertTest extends AppTestSupport {

	private TabbedListListActivity tabs;

	@Before
	public void setUp() {
		tabs = launch();
	}

	private static ShowAlert alert(Intent intent) {
		return Robolectric.buildActivity(ShowAlert.class, intent).setup().get();
	}

	@Test
	public void noInternetShowsTheAlertAndItsCloseEndsTheApp() {
		Norravia.show_no_internet();

		// The alert is built from the intent the main activity started, so it gets the same
		// extras.
		ShowAlert alert = alert(shadowOf(Norravia.activity).getNextStartedActivity());
		assertEquals("NO internet connection", text(alert, R.id.blank_text));
		alert.findViewById(R.id.button_close).performClick();
		assertTrue(alert.isFinishing());
		assertTrue(tabs.isFinishing());
		assertTrue(Norravia.activity.isFinishing());
		// Robolectric's Process records the kill instead of ending the test's JVM
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void anotherMessageClosesBackAndIsShownAgainWithoutAMessage() {
		ShowAlert alert = alert(new Intent(tabs, ShowAlert.class).putExtra("message", "Your comment was sent"));
		assertEquals("Your comment was sent", text(alert, R.id.blank_text));
		alert.findViewById(R.id.button_close).performClick();
		assertTrue(alert.isFinishing());
		assertFalse(tabs.isFinishing());
		// A plain message must not end the process the way the no-internet one does.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		assertEquals("Your comment was sent", text(alert(new Intent(tabs, ShowAlert.class)), R.id.blank_text));
	}
}
