/*
 * Shows widget 1 on tab 1, the fan wall, and checks its rows and the intents its controls start.
 * It also covers an empty wall taking its first post through the add-comment screen, the switch
 * for add buttons, rebinding of recycled rows, stored rows replaced by fresh data, and a screen
 * closed after skipping its setup. Tests that change static Config flags put them back in a
 * finally block, so later tests start from the defaults.
 */
package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.facebook.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FanwallTest extends AppTestSupport {

	@Before
	public void setUp() {
		start();
	}

	@Test
	public void wallShowsThePostsAndAddOpensAddComment() {
		Activity wall = show("1", "1");

		assertEquals(2, ((ListView) wall.findViewById(R.id.list_fanwall)).getAdapter().getCount());
		View anna = row(wall, R.id.list_fanwall, 0);
		assertEquals("Anna", text(anna, R.id.fanwall_author));
		assertEquals("Can't wait for the next concert!", text(anna, R.id.fanwall_title));
		assertEquals("Posted on Jan 01, 2012", text(anna, R.id.fanwall_details));
		// Anna's post shows its one comment as a count. Ben's post has a photo set as its
		// background and its count is hidden.
		assertEquals("1 comment", text(anna, R.id.fanwall_comments));
		View ben = row(wall, R.id.list_fanwall, 1);
		assertEquals("Hello from Oslo & thanks for the music.", text(ben, R.id.fanwall_title));
		assertNotNull(ben.findViewById(R.id.fanwall_photo).getBackground());
		assertEquals(View.GONE, ben.findViewById(R.id.fanwall_comments).getVisibility());

		Intent add = click(wall, R.id.button_add_fanwall);
		// back_view 1 returns to the wall after posting.
		assertExtras(add, "view", "add_comments", "title", "Add on Fanwall", "back_view", "1");
	}

	@Test
	public void rowTapsActOnThePostTheRowShows() {
		Activity wall = show("1", "1");
		View anna = row(wall, R.id.list_fanwall, 0);

		// Both controls on Anna's row carry item_id 2, the post that the row shows.
		Intent comments = click(wall, anna.findViewById(R.id.fanwall_comments));
		assertExtras(comments, "view", "comments", "item_id", "2", "position", "1");

		Intent add = click(wall, anna.findViewById(R.id.fanwall_img_comments));
		assertExtras(add, "view", "add_comments", "item_id", "2", "title", "Fanwall");
	}

	@Test
	public void anEmptyWallShowsAndTakesItsFirstPost() throws Exception {
		serve("fanwall", "[]");
		Activity wall = show("1", "1");
		ListView list = (ListView) wall.findViewById(R.id.list_fanwall);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(0, list.getAdapter().getCount());

		// signIn and submit come from AddCommentTest. After the post, following the add screen
		// returns to the wall, whose first row is now the new post.
		AddCommentTest.signIn();
		Activity add = follow(click(wall, R.id.button_add_fanwall));
		AddCommentTest.submit(add, "First post");
		wall = follow(add);
		assertEquals("First post", text(row(wall, R.id.list_fanwall, 0), R.id.fanwall_title));
	}

	@Test
	public void addButtonStaysHiddenWhenAddButtonsAreOff() {
		Config.show_add_buttons = false;
		try {
			Activity wall = show("1", "1");
			// The button is INVISIBLE rather than GONE, so it keeps its place in the layout.
			assertEquals(View.INVISIBLE, wall.findViewById(R.id.button_add_fanwall).getVisibility());
		} finally {
			Config.show_add_buttons = true;
		}
	}

	/** Rows bound again and again, as scrolling does. */
	@Test
	public void rowsBoundAgainAndAgainKeepWorking() {
		Activity wall = show("1", "1");
		ListView list = (ListView) wall.findViewById(R.id.list_fanwall);
		View anna = row(wall, R.id.list_fanwall, 0);
		// The last pass, i = 1099, binds position 1 into Anna's view. Row 0 is then read again to
		// check that the wall still shows Anna first.
		for (int i = 0; i < 1100; i++) {
			list.getAdapter().getView(i % 2, anna, list);
		}
		assertEquals("Anna", text(row(wall, R.id.list_fanwall, 0), R.id.fanwall_author));
	}

	/** The stored wall shows first; a fresh wall with another post replaces its rows. */
	@Test
	public void aFreshWallReplacesTheStoredRows() throws Exception {
		// With caching on, the first show stores the wall. A new post is then spliced in right
		// after the served list's opening bracket, so the second show must replace the two stored
		// rows with three, with Dan's post first.
		Config.cache_data = true;
		try {
			show("1", "1");
			serve("fanwall", served("fanwall").replaceFirst("\\[", "[[\"4\", \"New post\", \"Dan\", \"1325450000\", \"\", \"0\"],"));
			Activity wall = show("1", "1");
			assertEquals(3, ((ListView) wall.findViewById(R.id.list_fanwall)).getAdapter().getCount());
			assertEquals("Dan", text(row(wall, R.id.list_fanwall, 0), R.id.fanwall_author));
		} finally {
			Config.cache_data = false;
		}
	}

	@Test
	public void aScreenThatSkippedItsSetupCloses() {
		// With comments_icon removed, the screen skips its setup. onDestroy must still run on it,
		// and the value is restored afterwards.
		Object icon = DataStorageClass.data.remove("comments_icon");
		try {
			((ViewFanwallActivity) screen(open("1", "1"))).onDestroy();
		} finally {
			DataStorageClass.data.put("comments_icon", icon);
		}
	}
}
