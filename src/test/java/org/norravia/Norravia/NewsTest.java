/*
 * Checks the news widget. It covers the list, rows and details of the news feed and of the three
 * Twitter feeds, their navigation through prev, next, back, share and the browser hand-off, and
 * the extras passed to the comment screens. The private helpers reach the list through start() and
 * follow() and read or tap rows of the list_blog ListView. The intents that taps and clicks return
 * go to follow() or details() to build the next screen. Tests change the served data with serve()
 * before calling list(), so the list is built from it.
 */
package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Widget "2": the news and Twitter lists (ViewBlogActivity) and one item's details (ViewBlogDetails). */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends AppTestSupport {

	/** The first tab of the sample app: the news list, loaded. */
	private static ViewBlogActivity list() {
		// The activity the start intent leads to must be the news list of the first tab.
		return (ViewBlogActivity) follow(start());
	}

	private static ListView rows(Activity list) {
		return (ListView) list.findViewById(R.id.list_blog);
	}

	private static View row(Activity list, int position) {
		return row(list, R.id.list_blog, position);
	}

	private static Intent tap(Activity list, int position) {
		return tapRow(rows(list), position);
	}

	private static ViewBlogDetails details(Intent intent) {
		return (ViewBlogDetails) follow(intent);
	}

	@Test
	public void newsListShowsThePostsAndARowOpensItsDetails() {
		ViewBlogActivity list = list();
		// The two served posts give two adapter rows; the Twitter feeds are not mixed in.
		assertEquals(2, rows(list).getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("Welcome to Norravia", text(first, R.id.fanwall_title));
		assertTrue(text(first, R.id.fanwall_details).startsWith("The new season starts with a free concert in City Park."));
		// Month and day are matched loosely; only the year is fixed.
		assertTrue(text(first, R.id.fanwall_date).matches("Posted on \\w{3} \\d\\d, 2012"));
		assertEquals("1 comment", text(first, R.id.fanwall_comments));
		assertEquals(View.VISIBLE, first.findViewById(R.id.fanwall_img_comments).getVisibility());
		ImageView photo = (ImageView) first.findViewById(R.id.fanwall_photo);
		assertEquals(servedUrl("images/news1.png"), photo.getTag());
		assertNotNull(photo.getDrawable());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.fanwall_comments).getVisibility());

		Intent opened = tap(list, 1);
		assertEquals(ViewBlogDetails.class.getName(), opened.getComponent().getClassName());
		// The tapped position becomes item_id, and "switch" "1" marks the news feed, where the
		// back test shows "0" for tweets.
		assertExtras(opened, "item_id", "1", "switch", "1");
		assertEquals("Tickets on sale", text(details(opened), R.id.news_title));
	}

	@Test
	public void twitterButtonShowsTweetsAndTheSubTabsShowMentionsAndHashtags() {
		ViewBlogActivity list = list();
		assertEquals(View.VISIBLE, list.findViewById(R.id.buttons_div).getVisibility());
		// The bar with the Twitter button shows, but the sub-tab margin stays hidden until the
		// button is clicked.
		assertEquals(View.GONE, list.findViewById(R.id.margin_twitter).getVisibility());

		click(list, R.id.button_twitter);
		assertEquals(View.VISIBLE, list.findViewById(R.id.margin_twitter).getVisibility());
		// The Twitter button swaps the adapter to three tweets; twitter2 then holds one mention
		// and twitter3 one hashtag row.
		assertEquals(3, rows(list).getAdapter().getCount());
		assertEquals("New photos from the park are up.", text(row(list, 1), R.id.fanwall_details));

		click(list, R.id.twitter2);
		assertEquals(1, rows(list).getAdapter().getCount());
		assertEquals("@norravia great show last night!", text(row(list, 0), R.id.fanwall_details));

		click(list, R.id.twitter3);
		assertEquals(1, rows(list).getAdapter().getCount());
		assertEquals("Ben", text(row(list, 0), R.id.fanwall_title));
	}

	@Test
	public void aSubTabWithNoRowsIsLeftOut() throws Exception {
		// Only the hashtag feed is empty, so its sub-tab and the divider before it are hidden
		// while mentions stay.
		serve("hashtags", "[]");
		ViewBlogActivity list = list();
		click(list, R.id.button_twitter);
		assertEquals(View.VISIBLE, list.findViewById(R.id.twitter2).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.twitter3).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.divider2).getVisibility());
	}

	@Test
	public void theTwitterBarShowsOnlyWhenThereAreTweets() throws Exception {
		// With all three Twitter feeds empty the news rows still load, but the whole bar is
		// hidden.
		serve("twitter", "[]");
		serve("mentions", "[]");
		serve("hashtags", "[]");
		ViewBlogActivity list = list();
		assertEquals(2, rows(list).getAdapter().getCount());
		assertEquals(View.GONE, list.findViewById(R.id.buttons_div).getVisibility());
	}

	@Test
	public void detailsShowOnePostAndPrevNextWalkTheList() {
		ViewBlogDetails first = details(tap(list(), 0));
		assertEquals("Welcome to Norravia", text(first, R.id.news_title));
		assertTrue(text(first, R.id.news_description).contains("free concert"));
		ImageView image = (ImageView) first.findViewById(R.id.news_image);
		// The details image requests the served image with "?300" appended.
		assertTrue(((String) image.getTag()).endsWith("/images/news1.png?300"));
		assertNotNull(image.getDrawable());

		// click returns null when nothing is started: at either end of the list only a toast
		// appears.
		assertNull(click(first, R.id.button_prev));
		assertEquals("This is the first news", ShadowToast.getTextOfLatestToast());

		// Next from item 0 gives item_id "1", which builds the second and last post.
		Intent next = click(first, R.id.button_next);
		assertEquals("1", next.getStringExtra("item_id"));
		ViewBlogDetails second = details(next);
		assertEquals("Tickets on sale", text(second, R.id.news_title));
		assertNull(click(second, R.id.button_next));
		assertEquals("This is the last news", ShadowToast.getTextOfLatestToast());

		assertEquals("0", click(second, R.id.button_prev).getStringExtra("item_id"));
	}

	/** Two news posts and three tweets: "next" is bounded by the count of the item's own feed. */
	@Test
	public void nextIsBoundedByTheCountOfTheItemsOwnFeed() {
		ViewBlogActivity list = list();
		click(list, R.id.button_twitter);
		ViewBlogDetails tweet = details(tap(list, 1));
		// Next from tweet 1 gives "2"; with only two news posts there would be none, so the bound
		// comes from the three tweets.
		assertEquals("2", click(tweet, R.id.button_next).getStringExtra("item_id"));
	}

	@Test
	public void shareSendsThePostToAMailChooser() {
		ViewBlogDetails d = details(tap(list(), 1));
		Intent chooser = click(d, R.id.button_share);
		assertEquals("Send mail...", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = mailIn(chooser);
		assertEquals("Tickets on sale", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Tickets for the summer tour"));
	}

	@Test
	public void moreOpensThePostsLinkThroughTheBrowserHandOff() {
		ViewBlogActivity list = list();
		ViewBlogDetails d = details(tap(list, 0));
		Intent browser = click(d, R.id.news_url);
		// The link is not opened directly: the tab host is started with view "browser" and the
		// url.
		assertEquals(TabbedListListActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("browser", browser.getStringExtra("view"));
		assertTrue(browser.getStringExtra("url").endsWith("/pages/news1.html"));
		// The back_* extras let the browser return to the details, "2d", of item 0 in feed "1".
		assertExtras(browser, "back_view", "2d", "back_item_id", "0", "back_switch", "1");

		ViewBlogDetails noLink = details(tap(list, 1));
		assertEquals(View.GONE, noLink.findViewById(R.id.news_url).getVisibility());
	}

	/** Back from a tweet reopens the list through the tab host with "switch" 0: the tweets. */
	@Test
	public void backReturnsToTheListOnTheSameFeed() {
		ViewBlogActivity list = list();
		click(list, R.id.button_twitter);
		ViewBlogDetails tweet = details(tap(list, 1));
		assertEquals("Tweets", text(tweet, R.id.header_title));

		backKeyDown(tweet);
		Intent back = shadowOf(tweet).getNextStartedActivity();
		// Back goes through the tab host with view "2" and switch "0", and the rebuilt list must
		// open on the tweets, news == 0.
		assertExtras(back, "view", "2", "switch", "0");

		ViewBlogActivity again = (ViewBlogActivity) follow(back);
		assertEquals(0, again.news);
		assertEquals(3, rows(again).getAdapter().getCount());
		assertEquals("Rehearsals tonight at 8, come along! #norravia", text(row(again, 0), R.id.fanwall_details));
	}

	/** The feed shown decides the widget type and the id the comment screens get. */
	@Test
	public void commentCountAndAddIconOpenTheItemsCommentsInEachFeed() {
		ViewBlogActivity list = list();
		Intent comments = click(list, row(list, 0).findViewById(R.id.fanwall_comments));
		// Row 0 of the news has item id "1"; back_view and back_switch tell the comments where to
		// return.
		assertExtras(comments, "view", "comments", "widget", "news", "item_id", "1", "back_view", "2", "back_switch", "1");

		Intent add = click(list, row(list, 1).findViewById(R.id.fanwall_img_comments));
		assertExtras(add, "view", "add_comments", "widget", "news", "item_id", "2");

		int[] feeds = { R.id.button_twitter, R.id.twitter2, R.id.twitter3 };
		// Each feed passes its own widget name and ids, e.g. the first mention has item id "201".
		String[][] expected = { { "twitter", "101" }, { "twitter_mentions", "201" }, { "twitter_hashtag", "301" } };
		for (int i = 0; i < feeds.length; i++) {
			click(list, feeds[i]);
			add = click(list, row(list, 0).findViewById(R.id.fanwall_img_comments));
			assertExtras(add, "widget", expected[i][0], "item_id", expected[i][1]);
		}
	}

	@Test
	public void detailsCommentButtonsOpenTheItemsComments() {
		ViewBlogActivity list = list();
		ViewBlogDetails post = details(tap(list, 0));
		assertEquals("1 comment", text(post, R.id.button_comments));
		Intent comments = click(post, R.id.button_comments);
		// From the details, back_view is "2d" with back_item_id as the position, not "2" with
		// back_switch.
		assertExtras(comments, "view", "comments", "widget", "news", "item_id", "1", "back_view", "2d", "back_item_id", "0");

		click(list, R.id.button_twitter);
		click(list, R.id.twitter2);
		ViewBlogDetails mention = details(tap(list, 0));
		Intent add = click(mention, R.id.button_add_comments2);
		// The mentions feed passes back_switch "2".
		assertExtras(add, "view", "add_comments", "widget", "twitter_mentions", "item_id", "201", "back_switch", "2");
	}

	/** A row with no author is left out of the list; the rows after it open, comment and head their comments as shown. */
	@Test
	public void aTapOpensTheRowTheListShows() throws Exception {
		// Prepends a served row whose second field is empty; it must not appear, leaving the same
		// two rows.
		serve("blog", served("blog").replaceFirst("\\[", "[[\"9\", \"\", \"Draft\", \"Not published\", \"1325412000\", \"0\", \"\", \"\"],"));
		ViewBlogActivity list = list();
		assertEquals(2, rows(list).getAdapter().getCount());

		Intent comments = click(list, row(list, 0).findViewById(R.id.fanwall_comments));
		// Position 0 must map to the shown row's id "1", not to the left-out row's "9".
		assertEquals("1", comments.getStringExtra("item_id"));
		// The first row of the comment screen must head it with the post's title, whether opened
		// from the list or from the details.
		assertEquals("Welcome to Norravia", text(row(follow(comments), R.id.list_comments, 0), R.id.author));
		ViewBlogDetails d = details(tap(list, 0));
		assertEquals("Welcome to Norravia", text(d, R.id.news_title));
		Activity fromDetails = follow(click(d, R.id.button_comments));
		assertEquals("Welcome to Norravia", text(row(fromDetails, R.id.list_comments, 0), R.id.author));
	}

	/** Rows bound again and again, as scrolling does, in the news list and a Twitter sub-tab. */
	@Test
	public void rowsBoundAgainAndAgainKeepWorking() {
		ViewBlogActivity list = list();
		int[] feeds = { R.id.button_news, R.id.twitter3 };
		for (int feed : feeds) {
			click(list, feed);
			View recycled = row(list, 0);
			for (int i = 0; i < 1700; i++) {
				// Passes the same view back as convertView each time, as a scrolling list reuses
				// row views.
				rows(list).getAdapter().getView(0, recycled, rows(list));
			}
		}
		// The last feed clicked is twitter3, so row 0 must still show the hashtag row's title
		// after all the rebinding.
		assertEquals("Ben", text(row(list, 0), R.id.fanwall_title));
	}
}
