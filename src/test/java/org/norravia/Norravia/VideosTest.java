package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.R;
import com.keyes.youtube.OpenYouTubePlayerActivity;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.meldevo.Norravia.Norravia;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	/** The start, then the videos list (widget "3") in its tab. */
	static ViewVideosActivity videos() {
		AppTestSupport.waitForNextActivity(Robolectric.buildActivity(Norravia.class).setup().get());
		ViewVideosActivity videos = (ViewVideosActivity) AppTestSupport.screen(AppTestSupport.open("3", "3"));
		AppTestSupport.settle();
		return videos;
	}

	static ListView list(ViewVideosActivity videos) {
		return (ListView) videos.findViewById(R.id.list5);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void tapRow(ViewVideosActivity videos, int position) {
		ListView list = list(videos);
		list.performItemClick(list.getChildAt(position), position, position);
	}

	@Test
	public void listShowsEachVideoAndPlaysTheTappedOne() {
		ViewVideosActivity videos = videos();
		ListView list = list(videos);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getChildAt(2);
		assertEquals("Encore", text(row, R.id.video_title));
		assertEquals("3 comments", text(row, R.id.video_comments));
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.video_comments).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.video_img_comments).getVisibility());
		ImageView thumb = (ImageView) row.findViewById(R.id.video_img);
		PhotosTest.waitFor(() -> ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 64);
		assertEquals(64, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());

		// No app here takes vnd.youtube:, so the player stand-in plays it.
		tapRow(videos, 2);
		Intent play = shadowOf(videos).getNextStartedActivity();
		assertEquals(OpenYouTubePlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("n0rrav1a003", play.getStringExtra("VIDEO_ID"));
	}

	@Test
	public void countAndAddIconOpenTheVideosComments() {
		ViewVideosActivity videos = videos();
		list(videos).getChildAt(1).findViewById(R.id.video_comments).performClick();
		Intent comments = shadowOf(videos).getNextStartedActivity();
		assertEquals(TabbedListListActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("comments", comments.getStringExtra("view"));
		assertEquals("videos", comments.getStringExtra("widget"));
		assertEquals("2", comments.getStringExtra("item_id"));

		list(videos).getChildAt(0).findViewById(R.id.video_img_comments).performClick();
		Intent add = shadowOf(videos).getNextStartedActivity();
		assertEquals("add_comments", add.getStringExtra("view"));
		assertEquals("1", add.getStringExtra("item_id"));
	}

	@Test
	public void aVideoGoesToTheYouTubeAppWhenOneTakesIt() {
		Intent youtube = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:n0rrav1a001"));
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.example.tube";
		app.activityInfo.name = "com.example.tube.Watch";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(youtube, app);

		ViewVideosActivity videos = videos();
		tapRow(videos, 0);
		Intent play = shadowOf(videos).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("vnd.youtube:n0rrav1a001", play.getDataString());
	}

	@Test
	public void aRecycledRowShowsItsCommentCountAgain() {
		ListView list = list(videos());
		ListAdapter rows = list.getAdapter();
		View row = rows.getView(0, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.video_comments).getVisibility());
		rows.getView(1, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.video_comments).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.video_comments_shape).getVisibility());
		assertEquals("1 comment", text(row, R.id.video_comments));
	}

	@Test
	public void scrollingRebindsRowsWithoutEnd() {
		ListView list = list(videos());
		ListAdapter rows = list.getAdapter();
		View row = rows.getView(0, null, list);
		for (int i = 0; i < 2000; i++) {
			rows.getView(i % 3, row, list);
		}
		assertEquals("Live at City Park", text(rows.getView(0, row, list), R.id.video_title));
	}

	@Test
	public void aTapOpensTheVideoTheListShows() throws Exception {
		// The server's first video has no title, so the list leaves it out.
		FileWriter json = new FileWriter(new File(AppTestSupport.data, Config.api_key + "/videos.json"));
		json.write("[[\"9\", \"\", \"{files}/videos/watch?v=untitled\", \"\", \"0\"],"
				+ " [\"1\", \"Live at City Park\", \"{files}/videos/watch?v=n0rrav1a001\", \"\", \"0\"],"
				+ " [\"2\", \"Backstage tour\", \"{files}/videos/watch?v=n0rrav1a002\", \"\", \"1\"]]");
		json.close();
		ViewVideosActivity videos = videos();
		tapRow(videos, 0);
		assertEquals("n0rrav1a001", shadowOf(videos).getNextStartedActivity().getStringExtra("VIDEO_ID"));
		list(videos).getChildAt(1).findViewById(R.id.video_comments).performClick();
		assertEquals("2", shadowOf(videos).getNextStartedActivity().getStringExtra("item_id"));
	}
}
