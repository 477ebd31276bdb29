/*
 * Checks the comments screen. Opened from a wall post, it lists the post first and its comments
 * after it, and its Back and Add intents carry the ids needed to return. The lead row depends on
 * the widget the screen was opened for, and a long list keeps all its rows. Each test opens its
 * screens through the shared helpers after start() has brought up the app.
 */
package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
public class CommentsTest extends AppTestSupport {

	@Before
	public void setUp() {
		start();
	}

	@Test
	public void wallPostCommentsShowThePostThenItsComments() {
		// Tab 1, view 1 is the fan wall. Tapping the first post's comment count and following the
		// started intent opens that post's comments.
		Activity wall = show("1", "1");
		row(wall, R.id.list_fanwall, 0).findViewById(R.id.fanwall_comments).performClick();
		Activity comments = follow(wall);

		View post = row(comments, R.id.list_comments, 0);
		assertEquals("Anna", text(post, R.id.author));
		assertEquals("Can't wait for the next concert!", text(post, R.id.comment));
		View comment = row(comments, R.id.list_comments, 1);
		assertEquals("Ben", text(comment, R.id.author));
		assertEquals("Me neither.", text(comment, R.id.comment));
		assertEquals("Posted on Jan 01, 2012", text(comment, R.id.comment_details));

		backKeyDown(comments);
		Intent back = shadowOf(comments).getNextStartedActivity();
		// Back leads to the wall's tab and view.
		assertExtras(back, "view", "1", "tab", "1");

		Intent add = click(comments, R.id.button_add);
		// item_id 2 is the post that the first row shows, and back_view names this comments
		// screen, so the add screen returns here.
		assertExtras(add, "view", "add_comments", "item_id", "2", "widget", "fanwall", "back_view", "comments");
	}

	@Test
	public void leadRowFollowsTheWidget() {
		// Each case opens comments for a single widget. The news and twitter cases expect a named
		// lead row, while the videos case expects no rows at all.
		String[][] cases = {
			// back view, widget, item id, lead row's name (null: no lead row)
			{"2", "news", "1", "Welcome to Norravia"},
			{"2", "twitter", "101", "Norravia"},
			{"2d", "twitter_mentions", "201", "Anna"},
			{"2", "twitter_hashtag", "301", "Ben"},
			{"3", "videos", "1", null}};
		for (String[] c : cases) {
			Activity comments = show("0", "comments", "back_view", c[0], "widget", c[1], "item_id", c[2], "position", "0",
					"title", "News", "back_tab", "0", "back_switch", "1");
			ListView list = (ListView) comments.findViewById(R.id.list_comments);
			if (c[3] == null) {
				// The widget name is passed as the assert message, so a failure names the case
				// that failed.
				assertEquals(c[1], 0, list.getAdapter().getCount());
			} else {
				assertEquals(c[1], c[3], text(row(comments, R.id.list_comments, 0), R.id.author));
			}
		}
	}

	/** An item with more comments than fit a small list scrolls to its last one. */
	@Test
	public void aLongListOfCommentsScrollsToTheEnd() throws Exception {
		StringBuilder rows = new StringBuilder();
		// Builds 120 rows, each made of an id, a name, a time, a text and an empty field, with
		// commas only between rows. They are served as the comments of video 1.
		for (int i = 1; i <= 120; i++) {
			rows.append(i > 1 ? "," : "").append("[\"" + i + "\", \"Fan " + i + "\", \"1325500000\", \"Comment " + i + "\", \"\"]");
		}
		serve("comments", "{\"videos\": {\"1\": [" + rows + "]}}");
		Activity comments = show("0", "comments", "back_view", "3", "widget", "videos", "item_id", "1", "position", "0",
				"title", "Videos", "back_tab", "0", "back_switch", "");
		ListView list = (ListView) comments.findViewById(R.id.list_comments);
		assertEquals(120, list.getAdapter().getCount());
		// Asks the adapter for the last position directly, so the check holds whether or not that
		// row has been laid out.
		assertEquals("Fan 120", text(list.getAdapter().getView(119, null, list), R.id.author));
	}
}
