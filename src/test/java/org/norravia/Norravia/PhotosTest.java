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
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.R;

import java.io.File;
import java.io.FileWriter;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.meldevo.Norravia.Norravia;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	/** The start, then the photo grid (widget "4") in its tab. */
	static ViewPhotosActivity grid() {
		AppTestSupport.waitForNextActivity(Robolectric.buildActivity(Norravia.class).setup().get());
		ViewPhotosActivity grid = (ViewPhotosActivity) AppTestSupport.screen(AppTestSupport.open("2", "4"));
		AppTestSupport.settle();
		return grid;
	}

	/** The viewer as the grid opens it, for the photo at position. */
	static ActivityController<ShowPhotoActivity> viewer(int position) {
		GridView photos = (GridView) grid().findViewById(R.id.photos_list);
		photos.performItemClick(photos.getChildAt(position), position, position);
		Intent open = shadowOf((Activity) photos.getContext()).getNextStartedActivity();
		ActivityController<ShowPhotoActivity> viewer = Robolectric.buildActivity(ShowPhotoActivity.class, open).setup();
		shown(viewer.get());
		return viewer;
	}

	static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(25); } catch (InterruptedException e) { }
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The bitmap the viewer shows once it has loaded, and its URL. */
	static String shown(ShowPhotoActivity viewer) {
		ImageView image = (ImageView) viewer.findViewById(R.id.image_detail);
		waitFor(() -> image.getVisibility() == View.VISIBLE && image.getDrawable() instanceof BitmapDrawable);
		Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(160, b.getWidth());
		return (String) image.getTag();
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.header_title)).getText().toString();
	}

	static void tap(Activity a, int id) {
		((Button) a.findViewById(id)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void gridShowsThumbnailsAndOpensTheTappedPhoto() {
		ViewPhotosActivity grid = grid();
		GridView photos = (GridView) grid.findViewById(R.id.photos_list);
		assertEquals(3, photos.getAdapter().getCount());
		// Each photo's thumbnail sits in _thumbs/ beside it.
		assertTrue(((String) photos.getAdapter().getItem(2)).endsWith("/photos/_thumbs/photo3.png"));
		ImageView thumb = (ImageView) photos.getChildAt(2).findViewById(R.id.image);
		waitFor(() -> ((BitmapDrawable) thumb.getDrawable()).getBitmap().getHeight() == 36);
		assertEquals(48, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());

		photos.performItemClick(photos.getChildAt(2), 2, 2);
		Intent open = shadowOf(grid).getNextStartedActivity();
		assertEquals(ShowPhotoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("photo", open.getStringExtra("view"));
		assertEquals("2", open.getStringExtra("item_id"));
	}

	@Test
	public void viewerShowsThePhotoFullSizePagesAndGoesBack() {
		ShowPhotoActivity viewer = viewer(1).get();
		assertEquals("2 of 3", title(viewer));
		assertTrue(shown(viewer).endsWith("/photos/photo2.png"));

		tap(viewer, R.id.next_photo);
		assertEquals("3 of 3", title(viewer));
		assertTrue(shown(viewer).endsWith("/photos/photo3.png"));
		tap(viewer, R.id.prev_photo);
		assertEquals("2 of 3", title(viewer));
		assertTrue(shown(viewer).endsWith("/photos/photo2.png"));

		viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void slideshowPlaysAndStops() {
		ShowPhotoActivity viewer = viewer(0).get();
		Button play = (Button) viewer.findViewById(R.id.play_photo);
		play.performClick();
		waitFor(() -> title(viewer).equals("2 of 3"));
		assertEquals("2 of 3", title(viewer));
		assertEquals(R.drawable.sim_arrow_pause, shadowOf(play.getBackground()).getCreatedFromResId());
		assertTrue(shown(viewer).endsWith("/photos/photo2.png"));

		tap(viewer, R.id.play_photo);
		assertEquals(R.drawable.sim_arrow_middle, shadowOf(play.getBackground()).getCreatedFromResId());
	}

	@Test
	public void shareSavesThePhotoAndOpensAMailChooserWithIt() {
		ShowPhotoActivity viewer = viewer(2).get();
		tap(viewer, R.id.download_photo);
		Intent chooser = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send mail...", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("image/jpeg", mail.getType());
		File saved = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(120, BitmapFactory.decodeFile(saved.getPath()).getHeight());
	}

	@Test
	public void nextAndPreviousWrapAround() {
		ShowPhotoActivity viewer = viewer(2).get();
		tap(viewer, R.id.next_photo);
		assertEquals("1 of 3", title(viewer));
		assertTrue(shown(viewer).endsWith("/photos/photo1.png"));
		tap(viewer, R.id.prev_photo);
		assertEquals("3 of 3", title(viewer));
		assertTrue(shown(viewer).endsWith("/photos/photo3.png"));
	}

	@Test
	public void closingTheViewerStopsTheSlideshow() throws Exception {
		ActivityController<ShowPhotoActivity> viewer = viewer(0);
		viewer.get().findViewById(R.id.play_photo).performClick();
		waitFor(() -> title(viewer.get()).equals("2 of 3"));
		viewer.pause().stop().destroy();
		// The slideshow's next step would come 2.5 s after its first.
		Thread.sleep(2800);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", DataStorageClass.getData("show_photo_position").toString());
	}

	@Test
	public void aTapOpensThePhotoTheGridShows() throws Exception {
		// The server's first photo has no image, so the grid leaves it out.
		FileWriter photos = new FileWriter(new File(AppTestSupport.data, Config.api_key + "/photos.json"));
		photos.write("[[\"9\", \"\", \"No image\", \"\", \"0\"],"
				+ " [\"1\", \"{files}/photos/photo1.png\", \"Stage\", \"\", \"0\"],"
				+ " [\"2\", \"{files}/photos/photo2.png\", \"Crowd\", \"\", \"0\"]]");
		photos.close();
		ShowPhotoActivity viewer = viewer(0).get();
		assertEquals("1 of 2", title(viewer));
		assertTrue(shown(viewer).endsWith("/photos/photo1.png"));
	}
}
