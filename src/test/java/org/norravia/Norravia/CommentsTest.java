package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.norravia.Norravia.FanwallTest.follow;
import static org.norravia.Norravia.FanwallTest.row;
import static org.norravia.Norravia.FanwallTest.show;
import static org.norravia.Norravia.FanwallTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.facebook.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		FanwallTest.start();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	@Test
	public void wallPostCommentsShowThePostThenItsComments() {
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

		comments.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = shadowOf(comments).getNextStartedActivity();
		assertEquals("1", back.getStringExtra("view"));
		assertEquals("1", back.getStringExtra("tab"));

		comments.findViewById(R.id.button_add).performClick();
		Intent add = shadowOf(comments).getNextStartedActivity();
		assertEquals("add_comments", add.getStringExtra("view"));
		assertEquals("2", add.getStringExtra("item_id"));
		assertEquals("fanwall", add.getStringExtra("widget"));
		assertEquals("comments", add.getStringExtra("back_view"));
	}

	@Test
	public void leadRowFollowsTheWidget() {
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
				assertEquals(c[1], 0, list.getAdapter().getCount());
			} else {
				assertEquals(c[1], c[3], text(row(comments, R.id.list_comments, 0), R.id.author));
			}
		}
	}
}
