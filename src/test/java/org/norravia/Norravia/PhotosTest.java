/*
 * Exercises the photo gallery under Robolectric: the grid shown for tab "2", widget "4", and the
 * ShowPhotoActivity it opens. grid() finds the grid. viewer() builds the viewer from the exact
 * intent a tapped grid row sends, then blocks in shown() until the full-size bitmap is on screen,
 * so every viewer test starts with a loaded image. Each test begins from start() in setUp. Tests
 * that replace the served photo list with serve() do so before grid() or viewer(), since those
 * first show the gallery.
 */
package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.facebook.android.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest extends AppTestSupport {

	@Before
	public void setUp() {
		start();
	}

	/** The photo grid (widget "4") in its tab. */
	static GridView grid() {
		// The cast holds only while R.id.photos_list in this screen is a GridView. viewer() and
		// the tests reach the grid only through here.
		return (GridView) show("2", "4").findViewById(R.id.photos_list);
	}

	/** The viewer as the grid opens it, for the photo at position. */
	static ActivityController<ShowPhotoActivity> viewer(int position) {
		// setup() takes the activity through create, start and resume with the intent the grid row
		// produced. The viewer therefore gets the same "view" and "item_id" extras that the grid
		// test checks.
		ActivityController<ShowPhotoActivity> viewer = Robolectric.buildActivity(ShowPhotoActivity.class, tapRow(grid(), position)).setup();
		// Waits for the first bitmap before returning, so callers never see the viewer mid-load.
		// The controller is returned rather than the activity so a test can drive pause, stop and
		// destroy itself.
		shown(viewer.get());
		return viewer;
	}

	/** The bitmap the viewer shows once it has loaded, and its URL. */
	static String shown(ShowPhotoActivity viewer) {
		ImageView image = (ImageView) viewer.findViewById(R.id.image_detail);
		// Loading is asynchronous, and the cast below needs a BitmapDrawable, so this polls until
		// the image is visible and holds one.
		waitUntil(() -> image.getVisibility() == View.VISIBLE && image.getDrawable() instanceof BitmapDrawable);
		Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// Every served photo decodes 160 pixels wide, which tells the full-size image apart from a
		// 48-pixel-wide grid thumbnail.
		assertEquals(160, b.getWidth());
		// The viewer tags the ImageView with the URL it loaded. Tests check its ending to learn
		// which photo is showing.
		return (String) image.getTag();
	}

	static String title(Activity a) {
		return text(a, R.id.header_title);
	}

	@Test
	public void gridShowsThumbnailsAndOpensTheTappedPhoto() {
		GridView photos = grid();
		// The served gallery holds three photos, so item 2 is the third, photo3.png.
		assertEquals(3, photos.getAdapter().getCount());
		// Each photo's thumbnail sits in _thumbs/ beside it.
		assertTrue(((String) photos.getAdapter().getItem(2)).endsWith("/photos/_thumbs/photo3.png"));
		ImageView thumb = (ImageView) photos.getChildAt(2).findViewById(R.id.image);
		// Thumbnails load in the background, so this polls until the bitmap is 36 high. Its width
		// of 48 is then checked.
		waitUntil(() -> ((BitmapDrawable) thumb.getDrawable()).getBitmap().getHeight() == 36);
		assertEquals(48, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());

		Intent open = tapRow(photos, 2);
		assertEquals(ShowPhotoActivity.class.getName(), open.getComponent().getClassName());
		// The tapped position 2 travels as the string "2" under item_id, alongside view "photo".
		assertExtras(open, "view", "photo", "item_id", "2");
	}

	/** Next and previous page through the photos and wrap around at either end. */
	@Test
	public void viewerShowsThePhotoFullSizePagesAndGoesBack() {
		ShowPhotoActivity viewer = viewer(1).get();
		// Position 1 is the second photo, and the title counts from one, so it reads "2 of 3".
		assertEquals("2 of 3", title(viewer));
		assertTrue(shown(viewer).endsWith("/photos/photo2.png"));

		click(viewer, R.id.next_photo);
		assertEquals("3 of 3", title(viewer));
		assertTrue(shown(viewer).endsWith("/photos/photo3.png"));
		// Next from the last photo wraps to the first: "3 of 3" becomes "1 of 3".
		click(viewer, R.id.next_photo);
		assertEquals("1 of 3", title(viewer));
		assertTrue(shown(viewer).endsWith("/photos/photo1.png"));
		// Previous from the first photo wraps to the last.
		click(viewer, R.id.prev_photo);
		assertEquals("3 of 3", title(viewer));
		assertTrue(shown(viewer).endsWith("/photos/photo3.png"));
		click(viewer, R.id.prev_photo);
		assertEquals("2 of 3", title(viewer));
		assertTrue(shown(viewer).endsWith("/photos/photo2.png"));

		// Back ends the viewer rather than stepping back through the photos already seen.
		backKeyDown(viewer);
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void slideshowPlaysAndStops() {
		ShowPhotoActivity viewer = viewer(0).get();
		Button play = (Button) viewer.findViewById(R.id.play_photo);
		// Play starts a timed slideshow. The wait blocks until its first step has moved from photo
		// 1 to photo 2.
		play.performClick();
		waitUntil(() -> title(viewer).equals("2 of 3"));
		assertEquals("2 of 3", title(viewer));
		// While playing, the button shows the pause drawable. A second click stops the show and
		// restores sim_arrow_middle.
		assertEquals(R.drawable.sim_arrow_pause, backgroundResource(play));
		assertTrue(shown(viewer).endsWith("/photos/photo2.png"));

		click(viewer, R.id.play_photo);
		assertEquals(R.drawable.sim_arrow_middle, backgroundResource(play));
	}

	@Test
	public void shareSavesThePhotoAndOpensAMailChooserWithIt() {
		ShowPhotoActivity viewer = viewer(2).get();
		Intent chooser = click(viewer, R.id.download_photo);
		assertEquals("Send mail...", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The download button yields a chooser intent, and mailIn takes the wrapped send intent
		// out of it.
		Intent mail = mailIn(chooser);
		assertEquals("image/jpeg", mail.getType());
		File saved = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The attachment is a file Uri. Decoding it shows a full image 120 pixels high was saved,
		// not the 36-pixel thumbnail.
		assertEquals(120, BitmapFactory.decodeFile(saved.getPath()).getHeight());
	}

	@Test
	public void closingTheViewerStopsTheSlideshow() throws Exception {
		ActivityController<ShowPhotoActivity> viewer = viewer(0);
		viewer.get().findViewById(R.id.play_photo).performClick();
		waitUntil(() -> title(viewer.get()).equals("2 of 3"));
		// Tearing the viewer down must cancel the slideshow step still pending on the timer.
		viewer.pause().stop().destroy();
		// The slideshow's next step would come 2.5 s after its first: nothing to wait for but the time.
		Thread.sleep(2800);
		// Runs any main-looper task that fell due during the sleep, so a step still scheduled
		// would have run by now.
		idleMainLooper();
		// The stored position stays at "1", the index reached by the single step taken before the
		// viewer closed.
		assertEquals("1", DataStorageClass.getData("show_photo_position").toString());
	}

	@Test
	public void anEmptyGalleryStopsLoading() throws Exception {
		// An empty JSON array from the server leaves the grid with no rows.
		serve("photos", "[]");
		GridView photos = grid();
		assertEquals(0, photos.getAdapter().getCount());
		// The loader sits under the same parent as the grid and must be hidden once the empty list
		// arrives, not left visible.
		assertEquals(View.GONE, ((View) photos.getParent()).findViewById(R.id.loader).getVisibility());
	}

	@Test
	public void theAddCommentPageOpensForAPhoto() {
		ViewPhotosActivity photos = (ViewPhotosActivity) show("2", "4");
		// The grid screen finishes itself as it starts the comment page for item "2".
		photos.startPage3("2");
		Intent add = shadowOf(photos).getNextStartedActivity();
		assertEquals(AddCommentClass.class.getName(), add.getComponent().getClassName());
		assertExtras(add, "item_id", "2", "title", "Photos", "back_view", "4");
		assertTrue(photos.isFinishing());
	}

	@Test
	public void aTapOpensThePhotoTheGridShows() throws Exception {
		// The server's first photo has no image, so the grid leaves it out.
		serve("photos", "[[\"9\", \"\", \"No image\", \"\", \"0\"],"
				+ " [\"1\", \"{files}/photos/photo1.png\", \"Stage\", \"\", \"0\"],"
				+ " [\"2\", \"{files}/photos/photo2.png\", \"Crowd\", \"\", \"0\"]]");
		// The first server entry has no image, so grid position 0 is photo1.png. The tap must map
		// grid positions, not server positions, and the count is 2.
		ShowPhotoActivity viewer = viewer(0).get();
		assertEquals("1 of 2", title(viewer));
		assertTrue(shown(viewer).endsWith("/photos/photo1.png"));
	}
}
