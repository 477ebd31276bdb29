/*
 * Robolectric tests of the videos list. Each test opens it through videos(), which starts the app
 * and shows widget "3", then reads the ListView list5. The tests check what the rows show, the
 * intents that taps on a row, its comment count or its add icon produce, and that recycled rows
 * rebind correctly. Some tests first replace the served video data with serve, so the list is
 * built from that data instead of the sample data.
 */
package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.facebook.android.R;
import com.keyes.youtube.OpenYouTubePlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideosTest extends AppTestSupport {

	/** The start, then the videos list (widget "3") in its tab. */
	static ViewVideosActivity videos() {
		// The start must run before show, which returns the screen whose class the cast checks.
		start();
		return (ViewVideosActivity) show("3", "3");
	}

	static ListView list(ViewVideosActivity videos) {
		return (ListView) videos.findViewById(R.id.list5);
	}

	@Test
	public void listShowsEachVideoAndPlaysTheTappedOne() {
		ViewVideosActivity videos = videos();
		ListView list = list(videos);
		assertEquals(3, list.getAdapter().getCount());
		// getChildAt counts laid-out child views, not adapter positions, so index 2 is the third
		// row only because all three rows fit on screen.
		View row = list.getChildAt(2);
		assertEquals("Encore", text(row, R.id.video_title));
		assertEquals("3 comments", text(row, R.id.video_comments));
		// The first sample video has no comments, so its count view is hidden. The third video,
		// Encore, shows "3 comments".
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.video_comments).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.video_img_comments).getVisibility());
		ImageView thumb = (ImageView) row.findViewById(R.id.video_img);
		// Waits until the thumbnail's drawable holds a bitmap 64 pixels wide before asserting that
		// width.
		waitUntil(() -> ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 64);
		assertEquals(64, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());

		// No app here takes vnd.youtube:, so the player stand-in plays it.
		Intent play = tapRow(list, 2);
		assertEquals(OpenYouTubePlayerActivity.class.getName(), play.getComponent().getClassName());
		// The id comes from the third row's video, n0rrav1a003.
		assertEquals("n0rrav1a003", play.getStringExtra("VIDEO_ID"));
	}

	@Test
	public void countAndAddIconOpenTheVideosComments() {
		ViewVideosActivity videos = videos();
		Intent comments = click(videos, list(videos).getChildAt(1).findViewById(R.id.video_comments));
		assertEquals(TabbedListListActivity.class.getName(), comments.getComponent().getClassName());
		// Row 1 is item "2", so its count opens the comments view for that item. Row 0 is item
		// "1", so its add icon opens add_comments for item "1".
		assertExtras(comments, "view", "comments", "widget", "videos", "item_id", "2");

		Intent add = click(videos, list(videos).getChildAt(0).findViewById(R.id.video_img_comments));
		assertExtras(add, "view", "add_comments", "item_id", "1");
	}

	@Test
	public void aVideoGoesToTheYouTubeAppWhenOneTakesIt() {
		Intent youtube = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:n0rrav1a001"));
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.example.tube";
		app.activityInfo.name = "com.example.tube.Watch";
		// Registering a resolver for this exact vnd.youtube intent makes the tap on row 0 send
		// ACTION_VIEW with that URI, instead of starting OpenYouTubePlayerActivity.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(youtube, app);

		Intent play = tapRow(list(videos()), 0);
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("vnd.youtube:n0rrav1a001", play.getDataString());
	}

	/** A recycled row shows its own comment count, and rows can be rebound without end (scrolling). */
	@Test
	public void aRecycledRowShowsItsCommentCountAgainHoweverOftenItIsRebound() {
		ListView list = list(videos());
		ListAdapter rows = list.getAdapter();
		View row = rows.getView(0, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.video_comments).getVisibility());
		// Rebinding the hidden row 0 view as row 1 must make the count and its shape visible
		// again, with the singular "1 comment".
		rows.getView(1, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.video_comments).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.video_comments_shape).getVisibility());
		assertEquals("1 comment", text(row, R.id.video_comments));

		// Cycles 2000 times over the three positions. The last pass binds position 1, so the final
		// getView(0) must reset the title.
		for (int i = 0; i < 2000; i++) {
			rows.getView(i % 3, row, list);
		}
		assertEquals("Live at City Park", text(rows.getView(0, row, list), R.id.video_title));
	}

	@Test
	public void anEmptyListStopsLoading() throws Exception {
		// An empty JSON array yields zero rows, and the loader view must still be hidden.
		serve("videos", "[]");
		ViewVideosActivity videos = videos();
		assertEquals(0, list(videos).getAdapter().getCount());
		assertEquals(View.GONE, videos.findViewById(R.id.loader).getVisibility());
	}

	@Test
	public void aTapOpensTheVideoTheListShows() throws Exception {
		// The server's first video has no title, so the list leaves it out.
		serve("videos", "[[\"9\", \"\", \"{files}/videos/watch?v=untitled\", \"\", \"0\"],"
				+ " [\"1\", \"Live at City Park\", \"{files}/videos/watch?v=n0rrav1a001\", \"\", \"0\"],"
				+ " [\"2\", \"Backstage tour\", \"{files}/videos/watch?v=n0rrav1a002\", \"\", \"1\"]]");
		ViewVideosActivity videos = videos();
		// The untitled entry "9" is dropped, so row 0 must map to video 1 and row 1 to item 2, not
		// to shifted entries.
		assertEquals("n0rrav1a001", tapRow(list(videos), 0).getStringExtra("VIDEO_ID"));
		assertEquals("2", click(videos, list(videos).getChildAt(1).findViewById(R.id.video_comments)).getStringExtra("item_id"));
	}
}
