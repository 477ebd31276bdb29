package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.facebook.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddCommentTest extends AppTestSupport {

	/** The extras the wall's add icon sends for a comment on post "2". */
	static final String[] ON_WALL_POST = {"item_id", "2", "widget", "fanwall", "position", "0", "title", "Fanwall",
			"back_tab", "1", "back_view", "1", "back_switch", ""};

	@Before
	public void setUp() {
		start();
	}

	/** Signed in as the sign-in screen leaves it. */
	static void signIn() {
		DataStorageClass.addData("facebook_name", "Cleo");
		DataStorageClass.addData("facebook_link", servedUrl("images/avatar.png"));
	}

	/** Writes the text, submits it and answers "No" to the "Social Post" question. */
	static void submit(Activity add, String comment) {
		((EditText) add.findViewById(R.id.comment_input)).setText(comment);
		// Non-empty text first brings up the "Social Post" question, and the title check makes
		// sure the latest dialog is that one.
		add.findViewById(R.id.submit_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Social Post", shadowOf(dialog).getTitle().toString());
		// After "No", the looper is run so the navigation the click posts is recorded before the
		// caller follows it.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleMainLooper();
	}

	@Test
	public void commentOnATweetShowsOnItsCommentsScreen() {
		signIn();
		Activity comments = show("0", "comments", "back_view", "2", "widget", "twitter", "item_id", "101", "position", "0",
				"title", "Twitter", "back_tab", "0", "back_switch", "0");
		comments.findViewById(R.id.button_add).performClick();
		Activity add = follow(comments);
		assertEquals("Twitter", text(add, R.id.header_title));

		// The add screen navigates back to the comments, where the new comment is expected at row
		// 1, not row 0.
		submit(add, "See you at 8!");
		comments = follow(add);
		assertEquals("Cleo", text(row(comments, R.id.list_comments, 1), R.id.author));
		assertEquals("See you at 8!", text(row(comments, R.id.list_comments, 1), R.id.comment));
	}

	@Test
	public void newWallPostShowsFirstOnTheWall() {
		signIn();
		Activity wall = show("1", "1");
		wall.findViewById(R.id.button_add_fanwall).performClick();
		Activity add = follow(wall);

		submit(add, "First time here");
		wall = follow(add);
		// On the wall the new post is expected at row 0, ahead of the posts already there.
		assertEquals("Cleo", text(row(wall, R.id.list_fanwall, 0), R.id.fanwall_author));
		assertEquals("First time here", text(row(wall, R.id.list_fanwall, 0), R.id.fanwall_title));
	}

	@Test
	public void emptyCommentIsRefused() {
		signIn();
		Activity add = show("1", "add_comments", ON_WALL_POST);
		// The test types no text, then checks for the toast and that neither the question dialog
		// nor any navigation follows.
		add.findViewById(R.id.submit_btn).performClick();

		assertEquals("Invalid Comment", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(add).getNextStartedActivity());
	}

	@Test
	public void offlineShowsTheMessageAndGoesBack() {
		signIn();
		// The network is gone before the screen opens, so the message and the navigation back come
		// without any click.
		goOffline();
		Activity add = show("1", "add_comments", ON_WALL_POST);

		assertEquals("NO Internet connection", ShadowToast.getTextOfLatestToast());
		assertEquals("1", shadowOf(add).getNextStartedActivity().getStringExtra("view"));
	}

	@Test
	public void signedOutOpensSignInToComeBackHere() {
		// Without signIn the screen sends the user to sign-in at tab 4, view 100.
		Activity add = show("1", "add_comments", ON_WALL_POST);

		Intent signin = shadowOf(add).getNextStartedActivity();
		assertExtras(signin, "tab", "4", "view", "100");
		// The extras are stored for the return: item_id "2" becomes back_item_id and back_view "1"
		// becomes back_view2.
		assertEquals("add_comments", DataStorageClass.getData("back_view"));
		assertEquals("2", DataStorageClass.getData("back_item_id"));
		assertEquals("1", DataStorageClass.getData("back_view2"));
	}

	@Test
	public void cancelAndBackReturn() {
		signIn();
		Activity add = show("1", "add_comments", ON_WALL_POST);

		// Cancel goes through click, while backKeyDown calls onKeyDown directly and skips key
		// dispatch; both must lead to view "1".
		assertEquals("1", click(add, R.id.cancel_btn).getStringExtra("view"));
		backKeyDown(add);
		assertEquals("1", shadowOf(add).getNextStartedActivity().getStringExtra("view"));
	}
}
