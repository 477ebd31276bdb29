package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Widget "2": the news and Twitter lists (ViewBlogActivity) and one item's details (ViewBlogDetails). */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	/** The first tab of the sample app: the news list, loaded. */
	private static ViewBlogActivity list() {
		TabbedListListActivity tabs = AppTestSupport.launch();
		AppTestSupport.settle();
		return (ViewBlogActivity) AppTestSupport.screen(tabs);
	}

	private static ListView rows(Activity list) {
		return (ListView) list.findViewById(R.id.list_blog);
	}

	private static View row(Activity list, int position) {
		return rows(list).getChildAt(position);
	}

	private static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	/** A click on a view whose handler posts its work, and the intent it starts. */
	private static Intent click(Activity screen, View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(screen).getNextStartedActivity();
	}

	private static Intent tap(Activity list, int position) {
		rows(list).performItemClick(row(list, position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(list).getNextStartedActivity();
	}

	private static ViewBlogDetails details(Intent intent) {
		return Robolectric.buildActivity(ViewBlogDetails.class, intent).setup().get();
	}

	private static void write(String action, String json) throws Exception {
		Files.write(new File(AppTestSupport.data, Config.api_key + "/" + action + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void newsListShowsThePostsAndARowOpensItsDetails() {
		ViewBlogActivity list = list();
		assertEquals(2, rows(list).getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("Welcome to Norravia", text(first, R.id.fanwall_title));
		assertTrue(text(first, R.id.fanwall_details).startsWith("The new season starts"));
		assertTrue(text(first, R.id.fanwall_date).matches("Posted on \\w{3} \\d\\d, 2012"));
		assertEquals("1 comment", text(first, R.id.fanwall_comments));
		assertEquals(View.VISIBLE, first.findViewById(R.id.fanwall_img_comments).getVisibility());
		ImageView photo = (ImageView) first.findViewById(R.id.fanwall_photo);
		assertTrue(((String) photo.getTag()).endsWith("/images/news1.png"));
		assertNotNull(photo.getDrawable());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.fanwall_comments).getVisibility());

		Intent opened = tap(list, 1);
		assertEquals(ViewBlogDetails.class.getName(), opened.getComponent().getClassName());
		assertEquals("1", opened.getStringExtra("item_id"));
		assertEquals("1", opened.getStringExtra("switch"));
		assertEquals("Tickets on sale", text(details(opened).getWindow().getDecorView(), R.id.news_title));
	}

	@Test
	public void twitterButtonShowsTweetsAndTheSubTabsShowMentionsAndHashtags() {
		ViewBlogActivity list = list();
		assertEquals(View.VISIBLE, list.findViewById(R.id.buttons_div).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.margin_twitter).getVisibility());

		click(list, list.findViewById(R.id.button_twitter));
		assertEquals(View.VISIBLE, list.findViewById(R.id.margin_twitter).getVisibility());
		assertEquals(3, rows(list).getAdapter().getCount());
		assertEquals("New photos from the park are up.", text(row(list, 1), R.id.fanwall_details));

		click(list, list.findViewById(R.id.twitter2));
		assertEquals(1, rows(list).getAdapter().getCount());
		assertEquals("@norravia great show last night!", text(row(list, 0), R.id.fanwall_details));

		click(list, list.findViewById(R.id.twitter3));
		assertEquals(1, rows(list).getAdapter().getCount());
		assertEquals("Ben", text(row(list, 0), R.id.fanwall_title));
	}

	@Test
	public void aSubTabWithNoRowsIsLeftOut() throws Exception {
		write("hashtags", "[]");
		ViewBlogActivity list = list();
		click(list, list.findViewById(R.id.button_twitter));
		assertEquals(View.VISIBLE, list.findViewById(R.id.twitter2).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.twitter3).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.divider2).getVisibility());
	}

	@Test
	public void theTwitterBarShowsOnlyWhenThereAreTweets() throws Exception {
		write("twitter", "[]");
		write("mentions", "[]");
		write("hashtags", "[]");
		ViewBlogActivity list = list();
		assertEquals(2, rows(list).getAdapter().getCount());
		assertEquals(View.GONE, list.findViewById(R.id.buttons_div).getVisibility());
	}

	@Test
	public void detailsShowOnePostAndPrevNextWalkTheList() {
		ViewBlogDetails first = details(tap(list(), 0));
		View screen = first.getWindow().getDecorView();
		assertEquals("Welcome to Norravia", text(screen, R.id.news_title));
		assertTrue(text(screen, R.id.news_description).contains("free concert"));
		ImageView image = (ImageView) first.findViewById(R.id.news_image);
		assertTrue(((String) image.getTag()).endsWith("/images/news1.png?300"));
		AppTestSupport.settle();
		assertNotNull(image.getDrawable());

		first.findViewById(R.id.button_prev).performClick();
		assertEquals("This is the first news", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(first).getNextStartedActivity());

		first.findViewById(R.id.button_next).performClick();
		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals("1", next.getStringExtra("item_id"));
		ViewBlogDetails second = details(next);
		assertEquals("Tickets on sale", text(second.getWindow().getDecorView(), R.id.news_title));

		second.findViewById(R.id.button_prev).performClick();
		assertEquals("0", shadowOf(second).getNextStartedActivity().getStringExtra("item_id"));
	}

	/** Two news posts and three tweets: "next" is bounded by the count of the item's own feed. */
	@Test
	public void nextStopsAtTheLastItemOfItsOwnFeed() {
		ViewBlogActivity list = list();
		ViewBlogDetails lastPost = details(tap(list, 1));
		lastPost.findViewById(R.id.button_next).performClick();
		assertEquals("This is the last news", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(lastPost).getNextStartedActivity());

		click(list, list.findViewById(R.id.button_twitter));
		ViewBlogDetails tweet = details(tap(list, 1));
		tweet.findViewById(R.id.button_next).performClick();
		assertEquals("2", shadowOf(tweet).getNextStartedActivity().getStringExtra("item_id"));
	}

	@Test
	public void shareSendsThePostToAMailChooser() {
		ViewBlogDetails d = details(tap(list(), 1));
		d.findViewById(R.id.button_share).performClick();
		Intent chooser = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send mail...", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Tickets on sale", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Tickets for the summer tour"));
	}

	@Test
	public void moreOpensThePostsLinkThroughTheBrowserHandOff() {
		ViewBlogActivity list = list();
		ViewBlogDetails d = details(tap(list, 0));
		Intent browser = click(d, d.findViewById(R.id.news_url));
		assertEquals(TabbedListListActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("browser", browser.getStringExtra("view"));
		assertTrue(browser.getStringExtra("url").endsWith("/pages/news1.html"));
		assertEquals("2d", browser.getStringExtra("back_view"));
		assertEquals("0", browser.getStringExtra("back_item_id"));
		assertEquals("1", browser.getStringExtra("back_switch"));

		ViewBlogDetails noLink = details(tap(list, 1));
		assertEquals(View.GONE, noLink.findViewById(R.id.news_url).getVisibility());
	}

	/** Back from a tweet reopens the list through the tab host with "switch" 0: the tweets. */
	@Test
	public void backReturnsToTheListOnTheSameFeed() {
		ViewBlogActivity list = list();
		click(list, list.findViewById(R.id.button_twitter));
		ViewBlogDetails tweet = details(tap(list, 1));
		assertEquals("Tweets", text(tweet.getWindow().getDecorView(), R.id.header_title));

		tweet.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = shadowOf(tweet).getNextStartedActivity();
		assertEquals("2", back.getStringExtra("view"));
		assertEquals("0", back.getStringExtra("switch"));

		TabbedListListActivity tabs = Robolectric.buildActivity(TabbedListListActivity.class, back).setup().get();
		AppTestSupport.settle();
		ViewBlogActivity again = (ViewBlogActivity) AppTestSupport.screen(tabs);
		assertEquals(0, again.news);
		assertEquals(3, rows(again).getAdapter().getCount());
		assertEquals("Rehearsals tonight at 8, come along! #norravia", text(row(again, 0), R.id.fanwall_details));
	}

	@Test
	public void commentCountAndAddIconOpenTheItemsComments() {
		ViewBlogActivity list = list();
		Intent comments = click(list, row(list, 0).findViewById(R.id.fanwall_comments));
		assertEquals("comments", comments.getStringExtra("view"));
		assertEquals("news", comments.getStringExtra("widget"));
		assertEquals("1", comments.getStringExtra("item_id"));
		assertEquals("2", comments.getStringExtra("back_view"));
		assertEquals("1", comments.getStringExtra("back_switch"));

		Intent add = click(list, row(list, 1).findViewById(R.id.fanwall_img_comments));
		assertEquals("add_comments", add.getStringExtra("view"));
		assertEquals("news", add.getStringExtra("widget"));
		assertEquals("2", add.getStringExtra("item_id"));
	}

	/** The feed shown decides the widget type and the id the comment screens get. */
	@Test
	public void eachFeedSendsItsWidgetTypeAndItemId() {
		ViewBlogActivity list = list();
		int[] feeds = { R.id.button_twitter, R.id.twitter2, R.id.twitter3 };
		String[][] expected = { { "twitter", "101" }, { "twitter_mentions", "201" }, { "twitter_hashtag", "301" } };
		for (int i = 0; i < feeds.length; i++) {
			click(list, list.findViewById(feeds[i]));
			Intent add = click(list, row(list, 0).findViewById(R.id.fanwall_img_comments));
			assertEquals(expected[i][0], add.getStringExtra("widget"));
			assertEquals(expected[i][1], add.getStringExtra("item_id"));
		}
	}

	@Test
	public void detailsCommentButtonsOpenTheItemsComments() {
		ViewBlogActivity list = list();
		ViewBlogDetails post = details(tap(list, 0));
		assertEquals("1 comment", text(post.getWindow().getDecorView(), R.id.button_comments));
		Intent comments = click(post, post.findViewById(R.id.button_comments));
		assertEquals("comments", comments.getStringExtra("view"));
		assertEquals("news", comments.getStringExtra("widget"));
		assertEquals("1", comments.getStringExtra("item_id"));
		assertEquals("2d", comments.getStringExtra("back_view"));
		assertEquals("0", comments.getStringExtra("back_item_id"));

		click(list, list.findViewById(R.id.button_twitter));
		click(list, list.findViewById(R.id.twitter2));
		ViewBlogDetails mention = details(tap(list, 0));
		Intent add = click(mention, mention.findViewById(R.id.button_add_comments2));
		assertEquals("add_comments", add.getStringExtra("view"));
		assertEquals("twitter_mentions", add.getStringExtra("widget"));
		assertEquals("201", add.getStringExtra("item_id"));
		assertEquals("2", add.getStringExtra("back_switch"));
	}

	/** A row with no author is left out of the list; the rows after it open and comment as shown. */
	@Test
	public void aTapOpensTheRowTheListShows() throws Exception {
		File blog = new File(AppTestSupport.data, Config.api_key + "/blog.json");
		String sample = new String(Files.readAllBytes(blog.toPath()), StandardCharsets.UTF_8);
		write("blog", sample.replaceFirst("\\[", "[[\"9\", \"\", \"Draft\", \"Not published\", \"1325412000\", \"0\", \"\", \"\"],"));
		ViewBlogActivity list = list();
		assertEquals(2, rows(list).getAdapter().getCount());

		assertEquals("1", click(list, row(list, 0).findViewById(R.id.fanwall_comments)).getStringExtra("item_id"));
		ViewBlogDetails d = details(tap(list, 0));
		assertEquals("Welcome to Norravia", text(d.getWindow().getDecorView(), R.id.news_title));
	}
}
