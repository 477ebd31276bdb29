/*
 * Checks the files screen, widget 14 on tab 4, with external storage reported as mounted. PDFs
 * download in the background, open in a viewer or go out through the mail chooser, are fetched
 * once and then read from the cache, and failures show toasts. With Config.use_files_categories
 * on, files with a category part in their name are grouped under a row that opens view 14d. The
 * static helpers lay the list out and wait for background downloads before asserting.
 * onServerDelete removes a served file, so later reads either come from the cache or fail.
 */
package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.facebook.android.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilesTest extends AppTestSupport {

	@Before
	public void setUp() {
		// Set before start so the screen has mounted storage to download into.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start();
	}

	@After
	public void tearDown() {
		// The category flag is static, so it is reset here for the next test.
		Config.use_files_categories = false;
	}

	static ListView list(Activity screen) {
		// Rows exist as list children only once the screen is laid out, and name and tap reach
		// them by child index.
		layOut(screen);
		return (ListView) screen.findViewById(R.id.list);
	}

	static String name(ListView list, int row) {
		return text(list.getChildAt(row), R.id.files_text);
	}

	/** Taps a row and waits until its download has ended; returns what the screen started (the PDF viewer), or null. */
	static Intent tap(ListView list, int row) {
		Activity screen = (Activity) list.getContext();
		list.performItemClick(list.getChildAt(row), row, row);
		// The screen hides its loader once the download ends, so waiting for GONE places the check
		// after the background work.
		waitUntil(() -> screen.findViewById(R.id.loader).getVisibility() == View.GONE);
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Taps a row's share control: nothing starts at the tap (the file is fetched in the background), then the mail chooser. */
	static Intent share(Activity screen, View row) {
		row.findViewById(R.id.file_share).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());
		settle();
		return shadowOf(screen).getNextStartedActivity();
	}

	static void onServerDelete(String file) {
		assertTrue(servedFile("files/" + file).delete());
	}

	static void assertPdf(Intent viewer) throws Exception {
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		// A PDF file begins with %PDF, so reading the file behind the data URI shows that a real
		// download landed there.
		assertTrue(new String(Files.readAllBytes(new File(viewer.getData().getPath()).toPath()), "US-ASCII").startsWith("%PDF"));
	}

	@Test
	public void aPdfOpensInAViewerAndItsShareControlMailsIt() throws Exception {
		Activity files = show("4", "14");
		ListView list = list(files);
		// Without categories, four files are listed.
		assertEquals(4, list.getChildCount());
		assertEquals("Press kit", name(list, 0));

		Intent viewer = tap(list, 0);
		assertEquals("Downloading file...", ShadowToast.getTextOfLatestToast());
		assertPdf(viewer);
		// The viewer is given a file under external storage, which is why setUp mounts it.
		assertTrue(viewer.getData().getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));

		Intent mail = mailIn(share(files, list.getChildAt(1)));
		assertEquals("application/pdf", mail.getType());
		File attached = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(new String(Files.readAllBytes(attached.toPath()), "US-ASCII").contains("Summer tour"));
		// The fourth row's share control is hidden.
		assertEquals(View.INVISIBLE, list.getChildAt(3).findViewById(R.id.file_share).getVisibility());

		pressBack(files);
		assertTrue(files.isFinishing());
	}

	@Test
	public void aPdfIsDownloadedOnceAndThenOpenedFromTheCache() throws Exception {
		ListView list = list(show("4", "14"));
		assertPdf(tap(list, 0));
		// The server's copy is gone, so the second tap can only succeed by reading the cache.
		onServerDelete("1_Presskit.pdf");
		assertPdf(tap(list, 0));
	}

	@Test
	public void twoQuickTapsOpenBothPdfs() throws Exception {
		ListView list = list(show("4", "14"));
		// Both taps come before either download has ended. Each must open its own PDF, so together
		// the two viewers' files must hold both texts.
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(1), 1, 1);
		settle();
		Activity files = (Activity) list.getContext();
		String both = "";
		for (int i = 0; i < 2; i++) {
			Intent viewer = shadowOf(files).getNextStartedActivity();
			assertPdf(viewer);
			both += new String(Files.readAllBytes(new File(viewer.getData().getPath()).toPath()), "US-ASCII");
		}
		assertTrue(both.contains("press kit") && both.contains("Summer tour"));
	}

	@Test
	public void theOnlyListedRowOpensAtOnceWhenItIsAPdf() throws Exception {
		// Only one of the two rows has a file, and the screen opens it at once. Later, with
		// categories on and the stored file list dropped, a single file that belongs to a category
		// shows as its category row, opens nothing and shows no download toast.
		serve("files", "[[\"Coming soon\", \"\"], [\"Press kit\", \"{files}/files/1_Presskit.pdf\"]]");
		Activity files = show("4", "14");
		Intent viewer = shadowOf(files).getNextStartedActivity();
		assertPdf(viewer);
		assertTrue(new String(Files.readAllBytes(new File(viewer.getData().getPath()).toPath()), "US-ASCII").contains("press kit"));

		Config.use_files_categories = true;
		DataStorageClass.dropData("files");
		serve("files", "[[\"Summer tour\", \"{files}/files/2_Tours-Summer.pdf\"]]");
		ShadowToast.reset();
		assertEquals("TOURS", name(list(show("4", "14")), 0));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void aPdfThatCannotBeDownloadedIsReported() throws Exception {
		onServerDelete("3_Tours-Winter.pdf");
		// Row 2's file was removed from the server, so no viewer starts and the failure toast is
		// shown.
		assertNull(tap(list(show("4", "14")), 2));
		assertEquals("PDF file could not be downloaded", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPdfWithoutAViewerIsReported() throws Exception {
		// checkActivities makes starting an intent that no activity handles fail, so the screen
		// reports that there is no PDF viewer.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertNull(tap(list(show("4", "14")), 0));
		assertEquals("No Application Available to View PDF", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDownloadThatEndsAfterTheScreenIsGoneOpensNoViewer() throws Exception {
		ViewFilesActivity files = (ViewFilesActivity) show("4", "14");
		ListView list = list(files);
		// The screen is destroyed before the tap. When the download thread ends and the main
		// looper runs what it posted, no viewer may start.
		files.onDestroy();
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitUntil(() -> files.download_thread.getState() == Thread.State.TERMINATED);
		idleMainLooper();
		assertNull(shadowOf(files).getNextStartedActivity());
	}

	@Test
	public void categoriesGroupTheirFilesInAListOfTheirOwn() throws Exception {
		Config.use_files_categories = true;
		ListView list = list(show("4", "14"));
		assertEquals(2, list.getChildCount());
		assertEquals("Press kit", name(list, 0));
		assertEquals("TOURS", name(list, 1));

		Intent open = tapRow(list, 1);
		assertEquals("Tours", open.getStringExtra("category"));
		Activity category = follow(open);
		assertTrue(category instanceof ViewFilesCategory);
		ListView tours = list(category);
		assertEquals(3, tours.getChildCount());
		assertEquals("Winter tour", name(tours, 1));
		assertPdf(tap(tours, 1));

		// Sharing from a category also goes through a chooser that wraps the mail intent.
		assertNotNull(share(category, tours.getChildAt(0)).getParcelableExtra(Intent.EXTRA_INTENT));

		pressBack(category);
		// Back from a category leads to the main files screen.
		assertTrue(follow(category) instanceof ViewFilesActivity);
	}

	@Test
	public void aCategoryWithoutFilesShowsAnEmptyList() {
		show("4", "14");
		// Posters is a category with no files: the loader goes away and the list stays empty.
		Activity category = show("4", "14d", "category", "Posters");
		assertEquals(View.GONE, category.findViewById(R.id.loader).getVisibility());
		assertEquals(0, list(category).getCount());
	}

	@Test
	public void aNoshareMarkerAfterTheNumberIsNoCategory() throws Exception {
		Config.use_files_categories = true;
		// A poster whose name has noshare after the number is added at the front. It lands in
		// Tours rather than a category of its own, and its share control is hidden.
		serve("files", served("files").replaceFirst("\\[\n", "[\n  [\"Tour poster\", \"{files}/files/5_noshare-Tours-Poster.pdf\"],\n"));
		ListView list = list(show("4", "14"));
		assertEquals(2, list.getChildCount());
		assertEquals("TOURS", name(list, 0));

		ListView tours = list(follow(tapRow(list, 0)));
		assertEquals(4, tours.getChildCount());
		assertEquals("Tour poster", name(tours, 0));
		assertEquals(View.INVISIBLE, tours.getChildAt(0).findViewById(R.id.file_share).getVisibility());
	}
}
