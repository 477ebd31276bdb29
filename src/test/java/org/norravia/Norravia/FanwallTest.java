package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.meldevo.Norravia.Norravia;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FanwallTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		start();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	/** The launcher's start (theme, icons, widgets), without opening the first tab. */
	static void start() {
		Robolectric.buildActivity(Norravia.class).setup();
		assertNotNull(AppTestSupport.waitForNextActivity(Norravia.activity));
	}

	/** Opens the view in a tab and lets its background load finish. */
	static Activity show(String tab, String view, String... extras) {
		Activity screen = AppTestSupport.screen(AppTestSupport.open(tab, view, extras));
		AppTestSupport.settle();
		return screen;
	}

	/** Follows the navigation the screen started, as the tab host does. */
	static Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		Activity screen = AppTestSupport.screen(Robolectric.buildActivity(TabbedListListActivity.class, next).setup().get());
		AppTestSupport.settle();
		return screen;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The list's row at position, as the list lays it out on a 320x480 screen. */
	static View row(Activity screen, int list, int position) {
		View window = screen.getWindow().getDecorView();
		window.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, 320, 480);
		return ((ListView) screen.findViewById(list)).getChildAt(position);
	}

	@Test
	public void wallShowsThePostsAndAddOpensAddComment() {
		Activity wall = show("1", "1");

		assertEquals(2, ((ListView) wall.findViewById(R.id.list_fanwall)).getAdapter().getCount());
		View anna = row(wall, R.id.list_fanwall, 0);
		assertEquals("Anna", text(anna, R.id.fanwall_author));
		assertEquals("Can't wait for the next concert!", text(anna, R.id.fanwall_title));
		assertEquals("Posted on Jan 01, 2012", text(anna, R.id.fanwall_details));
		assertEquals("1 comment", text(anna, R.id.fanwall_comments));
		View ben = row(wall, R.id.list_fanwall, 1);
		assertEquals("Hello from Oslo & thanks for the music.", text(ben, R.id.fanwall_title));
		assertNotNull(ben.findViewById(R.id.fanwall_photo).getBackground());
		assertEquals(View.GONE, ben.findViewById(R.id.fanwall_comments).getVisibility());

		wall.findViewById(R.id.button_add_fanwall).performClick();
		Intent add = shadowOf(wall).getNextStartedActivity();
		assertEquals("add_comments", add.getStringExtra("view"));
		assertEquals("Add on Fanwall", add.getStringExtra("title"));
		assertEquals("1", add.getStringExtra("back_view"));
	}

	@Test
	public void rowTapsActOnThePostTheRowShows() {
		Activity wall = show("1", "1");
		View anna = row(wall, R.id.list_fanwall, 0);

		anna.findViewById(R.id.fanwall_comments).performClick();
		Intent comments = shadowOf(wall).getNextStartedActivity();
		assertEquals("comments", comments.getStringExtra("view"));
		assertEquals("2", comments.getStringExtra("item_id"));
		assertEquals("1", comments.getStringExtra("position"));

		anna.findViewById(R.id.fanwall_img_comments).performClick();
		Intent add = shadowOf(wall).getNextStartedActivity();
		assertEquals("add_comments", add.getStringExtra("view"));
		assertEquals("2", add.getStringExtra("item_id"));
		assertEquals("Fanwall", add.getStringExtra("title"));
	}

	@Test
	public void addButtonStaysHiddenWhenAddButtonsAreOff() {
		Config.show_add_buttons = false;
		try {
			Activity wall = show("1", "1");
			assertEquals(View.INVISIBLE, wall.findViewById(R.id.button_add_fanwall).getVisibility());
		} finally {
			Config.show_add_buttons = true;
		}
	}
}
