package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** View "browser" (ViewBrowserActivity): hands a URL to the phone's browser and goes back where it came from. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest extends AppTestSupport {

	@Before
	public void setUp() {
		launch();
	}

	@Test
	public void browserOpensTheUrlInThePhonesBrowserAndReturnsToTheDetails() {
		Activity browser = screen(open("0", "browser", "url", "example.com/tour",
				"back_view", "2d", "back_tab", "0", "back_switch", "1", "back_item_id", "2"));
		Intent view = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/tour", view.getDataString());
		// a result asked of a new task is cancelled at once, before the user is back
		assertEquals(0, view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

		shadowOf(browser).receiveResult(view, Activity.RESULT_CANCELED, null);
		Intent back = shadowOf(browser).getNextStartedActivity();
		assertEquals(ViewBlogDetails.class.getName(), back.getComponent().getClassName());
		assertExtras(back, "switch", "1", "item_id", "2");
		assertTrue(browser.isFinishing());
	}

	/** An address with its scheme goes out as it is; Back returns to the tab's screen through the tab host. */
	@Test
	public void backReturnsToTheScreenItCameFrom() {
		Activity browser = screen(open("3", "browser", "url", "https://example.com/links",
				"back_view", "11", "back_tab", "3", "back_switch", ""));
		assertEquals("https://example.com/links", shadowOf(browser).getNextStartedActivity().getDataString());

		backKeyDown(browser);
		Intent back = shadowOf(browser).getNextStartedActivity();
		assertEquals(TabbedListListActivity.class.getName(), back.getComponent().getClassName());
		assertExtras(back, "tab", "3", "view", "11");
		assertNull(back.getStringExtra("item_id"));
	}
}
