/*
 * Tests the sign-in screen, FacebookActivityTest, and the comment sharing that follows sign-in,
 * under Robolectric. fromMore and fromAddComment reach the screen the two ways the app opens it,
 * and the back_* values set for or by each decide where the screen goes next. signInToTwitter runs
 * the round trip through the OAUTH screen. setUp points OAUTH's Twitter API at the local test
 * server and empties the recorded Facebook posts, and tearDown clears the property again. Tests
 * follow started intents with follow and screen, and wait for background work with settle or
 * waitUntil before checking stored names and links.
 */
package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.R;
import com.twitter.android.OAUTH;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.RequestWrapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The sign-in screen (view "100"), Facebook and Twitter sign-in through the stand-ins, sharing a comment. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestSupport {

	/**
	 * The profile picture link expected to be stored for the signed-in Facebook person.
	 */
	static final String FB_LINK = "http://graph.facebook.com/" + Facebook.person_id + "/picture";

	@Before
	public void setUp() {
		// Set before the app starts, so Twitter requests go to the local server's port.
		System.setProperty(OAUTH.TWITTER_API_PROPERTY, "http://localhost:" + server.getPort());
		// posts is static and gathers posts across tests, so it is emptied for each one.
		AsyncFacebookRunner.posts.clear();
		// the launcher's start, without the tab host's first tab
		start();
	}

	@After
	public void tearDown() {
		System.clearProperty(OAUTH.TWITTER_API_PROPERTY);
	}

	@Test
	public void screenAsksToSignInWithBothButtonsOff() {
		FacebookActivityTest signIn = fromMore();
		assertEquals("Log In", text(signIn, R.id.header_title));
		assertEquals("Please sign in to your", text(signIn, R.id.login_text));
		assertEquals("social network account", text(signIn, R.id.login_text2));
		// Both buttons show their off drawables while no one is signed in.
		assertEquals(R.drawable.facebook_btn, backgroundResource(signIn.findViewById(R.id.facebookButton)));
		assertEquals(R.drawable.twitter_btn, backgroundResource(signIn.findViewById(R.id.twitterButton)));
	}

	@Test
	public void facebookSignInAskedForByAddCommentGoesOnToAddComment() {
		FacebookActivityTest signIn = fromAddComment();
		// Asked for by add-comment, Facebook sign-in returns an intent back to add_comments for
		// item 2 and finishes the sign-in screen.
		Intent next = click(signIn, R.id.facebookButton);
		assertExtras(next, "view", "add_comments", "item_id", "2", "back_view", "comments");
		assertTrue(signIn.isFinishing());
		// The name and link are stored by background work, so settle runs before they are read.
		settle();
		assertEquals(Facebook.person_name, DataStorageClass.getData("facebook_name"));
		assertEquals(FB_LINK, DataStorageClass.getData("facebook_link"));

		Activity add = follow(next);
		assertTrue(add instanceof AddCommentClass);
		// Once signed in, add-comment does not send the user to sign-in again.
		assertNull(shadowOf(add).getNextStartedActivity());
	}

	@Test
	public void loginButtonSignsInAndFacebookButtonSignsOut() {
		FacebookActivityTest signIn = fromMore();
		// The login button signs in without leaving the screen, and the labels change to the
		// thank-you text.
		signIn.findViewById(R.id.login).performClick();
		settle();
		assertNull(shadowOf(signIn).getNextStartedActivity());
		assertEquals("Thank you for", text(signIn, R.id.login_text));
		assertEquals("logging in", text(signIn, R.id.login_text2));
		assertEquals(R.drawable.facebook_btn_on, backgroundResource(signIn.findViewById(R.id.facebookButton)));
		// getUsernames gives the name at index 0 and the picture link at index 1.
		assertEquals(Facebook.person_name, new DataProcessClass().getUsernames()[0]);
		assertEquals(FB_LINK, new DataProcessClass().getUsernames()[1]);

		// While signed in, the Facebook button signs out, emptying the stored name and link.
		signIn.findViewById(R.id.facebookButton).performClick();
		settle();
		assertEquals("", DataStorageClass.getData("facebook_name"));
		assertEquals("", DataStorageClass.getData("facebook_link"));
		assertEquals(R.drawable.facebook_btn, backgroundResource(signIn.findViewById(R.id.facebookButton)));
	}

	@Test
	public void facebookButtonOfflineSaysSo() {
		FacebookActivityTest signIn = fromMore();
		// Offline before the click, so the sign-in attempt finds no connection, shows a toast and
		// stores no name.
		goOffline();
		signIn.findViewById(R.id.facebookButton).performClick();
		settle();
		assertEquals("NO Internet connection", ShadowToast.getTextOfLatestToast());
		assertEquals("", DataStorageClass.getData("facebook_name"));
	}

	@Test
	public void twitterSignsInThroughOauthAndOutAgain() {
		FacebookActivityTest signIn = signInToTwitter(fromMore());
		assertEquals(R.drawable.twitter_btn_on, backgroundResource(signIn.findViewById(R.id.twitterButton)));
		assertEquals("Thank you for", text(signIn, R.id.login_text));
		assertEquals(OAUTH.person_name, new DataProcessClass().getUsernames()[0]);

		// Signing out removes the token and secret from shared preferences and empties all four
		// stored Twitter values.
		signIn.findViewById(R.id.twitterButton).performClick();
		assertEquals(R.drawable.twitter_btn, backgroundResource(signIn.findViewById(R.id.twitterButton)));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(signIn).contains("twitter_token"));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(signIn).contains("twitter_secret"));
		for (String key : new String[] {"twitter_token", "twitter_secret", "twitter_name", "twitter_link"}) {
			assertEquals(key, "", DataStorageClass.getData(key));
		}
	}

	@Test
	public void twitterSignInAskedForByAddCommentForwardsToAddComment() {
		FacebookActivityTest signIn = fromAddComment();
		// The Twitter button opens the OAUTH screen, which returns to a screen that then forwards
		// to add-comment with the Fanwall title, so two follows are needed.
		Activity back = follow(follow(click(signIn, R.id.twitterButton)));
		Intent next = shadowOf(back).getNextStartedActivity();
		assertExtras(next, "view", "add_comments", "title", "Fanwall", "item_id", "2");
		assertTrue(back.isFinishing());
	}

	/** Signed in to both, the user is Facebook's; "Yes" shares a comment on both. */
	@Test
	public void signedInToBothTheUserIsFacebooksAndYesSharesTheCommentOnBoth() throws Exception {
		FacebookActivityTest signIn = signInToTwitter(fromMore());
		// Collects the URI of every request the OAUTH HTTP client sends, through the interceptor
		// added next, to show sharing makes exactly one Twitter call.
		List<String> sent = new ArrayList<String>();
		((DefaultHttpClient) OAUTH.mClient).addRequestInterceptor((request, context) ->
				sent.add(((RequestWrapper) request).getOriginal().getRequestLine().getUri()));
		signIn.findViewById(R.id.facebookButton).performClick();
		// With both signed in, the stored link becomes Facebook's, which is how the user becomes
		// Facebook's. The wait covers the background sign-in.
		waitUntil(() -> FB_LINK.equals(new DataProcessClass().getUsernames()[1]));
		assertEquals(Facebook.person_name, new DataProcessClass().getUsernames()[0]);

		Activity add = screen(open("1", "add_comments", "item_id", "2", "title", "Fanwall",
				"widget", "fanwall", "back_tab", "1", "back_view", "comments", "back_switch", "", "back_item_id", "0"));
		((EditText) add.findViewById(R.id.comment_input)).setText("Great <b>show</b>");
		// The comment holds HTML. Facebook receives it as typed, while the status written to
		// statuses.json has the tags stripped.
		add.findViewById(R.id.submit_btn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Social Post", shadowOf(dialog).getTitle().toString());
		// The dialog's positive button is the "Yes" that shares on both networks.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Sharing ends by opening the item's comments.
		Intent next = waitForNextActivity(add);

		assertExtras(next, "view", "comments", "item_id", "2");
		// Twitter's toast is the latest, but the Facebook toast was shown as well.
		assertEquals("News posted on Twitter", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.showedToast("News posted on Facebook"));
		settle();
		assertTrue(AsyncFacebookRunner.posts.contains("Great <b>show</b>"));
		String statuses = new String(Files.readAllBytes(new File(data, "statuses.json").toPath()), StandardCharsets.UTF_8);
		assertTrue(statuses, statuses.contains("Great show"));
		// Exactly one request, to the status update endpoint.
		assertEquals(Arrays.asList("https://twitter.com/statuses/update.json"), sent);
	}

	@Test
	public void backSignedInGoesOnToTheScreenThatAsked() {
		FacebookActivityTest signIn = fromMore();
		signIn.findViewById(R.id.facebookButton).performClick();
		settle();
		// Signed in and opened from More, back goes to the stored view "0" in tab "4".
		backKeyDown(signIn);
		Intent next = shadowOf(signIn).getNextStartedActivity();
		assertExtras(next, "view", "0", "tab", "4");
	}

	@Test
	public void backNotSignedInReturnsToTheCommentsOfTheItem() {
		FacebookActivityTest signIn = fromAddComment();
		// Not signed in, back returns to the comments of item 2 and finishes the sign-in screen.
		backKeyDown(signIn);
		Intent next = shadowOf(signIn).getNextStartedActivity();
		assertExtras(next, "view", "comments", "item_id", "2");
		assertTrue(signIn.isFinishing());
	}

	/** A sign-in screen that has been closed no longer acts when the user signs in on a later one. */
	@Test
	public void aClosedSignInScreenNoLongerActsOnSignIn() {
		Intent toSignIn = shadowOf(screen(open("1", "add_comments", "item_id", "2", "title", "Fanwall", "widget", "fanwall",
				"back_tab", "1", "back_view", "comments", "back_switch", "", "back_item_id", "7"))).getNextStartedActivity();
		// Add-comment with no one signed in starts sign-in. A first TabbedListListActivity is
		// built from that intent, its shown screen is kept, and then it is destroyed.
		ActivityController<TabbedListListActivity> first = Robolectric.buildActivity(TabbedListListActivity.class, toSignIn).setup();
		Activity closed = screen(first.get());
		first.destroy();

		FacebookActivityTest signIn = fromAddComment();
		// A later sign-in from add-comment acts on the live screen only, and the screen of the
		// destroyed activity starts nothing.
		assertExtras(click(signIn, R.id.facebookButton), "view", "add_comments");
		assertNull(shadowOf(closed).getNextStartedActivity());
	}

	/** The sign-in screen opened from More, which stores itself (view "0", tab "4") as the screen to go back to. */
	static FacebookActivityTest fromMore() {
		// Sets both the plain and the "2"-suffixed back keys, so both back levels point to view
		// "0" in tab "4".
		for (String level : new String[] {"", "2"}) {
			DataStorageClass.addData("back_tab" + level, "4");
			DataStorageClass.addData("back_switch" + level, "");
			DataStorageClass.addData("back_view" + level, "0");
		}
		return (FacebookActivityTest) screen(open("4", "100"));
	}

	/** The sign-in screen as add-comment opens it, for fanwall post 2 from its comments. */
	static FacebookActivityTest fromAddComment() {
		// Opening add-comment with no one signed in starts the sign-in screen, and follow turns
		// that intent into the activity.
		return (FacebookActivityTest) follow(screen(open("1", "add_comments", "item_id", "2", "title", "Fanwall",
				"widget", "fanwall", "back_tab", "1", "back_view", "comments", "back_switch", "", "back_item_id", "7")));
	}

	/** Twitter button, the OAUTH stand-in, and back on the sign-in screen. */
	static FacebookActivityTest signInToTwitter(FacebookActivityTest signIn) {
		signIn.findViewById(R.id.twitterButton).performClick();
		Intent oauth = shadowOf(signIn).getNextStartedActivity();
		assertEquals("oauth", oauth.getStringExtra("view"));
		// NO_HISTORY keeps the OAUTH screen off the back stack once it is left.
		assertTrue((oauth.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
		// The first follow enters the OAUTH screen and the second comes back from it to sign-in.
		return (FacebookActivityTest) follow(follow(oauth));
	}
}
