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
import android.widget.TextView;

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
public class FilesTest {

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppTestSupport.startServer();
		AppTestSupport.start();
	}

	@After
	public void tearDown() {
		Config.use_files_categories = false;
		AppTestSupport.stopServer();
	}

	static ListView shown(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.list);
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 400);
		return list;
	}

	static ListView files() {
		Activity files = AppTestSupport.screen(AppTestSupport.open("4", "14"));
		AppTestSupport.settle();
		return shown(files);
	}

	static String name(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.files_text)).getText().toString();
	}

	/** Taps a row and returns what the screen started (the PDF viewer), or null. */
	static Intent tap(ListView list, int row) {
		list.performItemClick(list.getChildAt(row), row, row);
		return AppTestSupport.waitForNextActivity((Activity) list.getContext());
	}

	static void onServerDelete(String file) {
		assertTrue(new File(AppTestSupport.data, "YOUR_API_KEY/files/" + file).delete());
	}

	static void assertPdf(Intent viewer) throws Exception {
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		assertTrue(new String(Files.readAllBytes(new File(viewer.getData().getPath()).toPath()), "US-ASCII").startsWith("%PDF"));
	}

	@Test
	public void aPdfOpensInAViewerAndItsShareControlMailsIt() throws Exception {
		ListView list = files();
		Activity files = (Activity) list.getContext();
		assertEquals(4, list.getChildCount());
		assertEquals("Press kit", name(list, 0));

		Intent viewer = tap(list, 0);
		assertEquals("Downloading file...", ShadowToast.getTextOfLatestToast());
		assertPdf(viewer);
		assertTrue(viewer.getData().getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));

		list.getChildAt(1).findViewById(R.id.file_share).performClick();
		Intent chooser = shadowOf(files).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("application/pdf", mail.getType());
		File attached = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(new String(Files.readAllBytes(attached.toPath()), "US-ASCII").contains("Summer tour"));
		assertEquals(View.INVISIBLE, list.getChildAt(3).findViewById(R.id.file_share).getVisibility());

		ProductsTest.pressBack(files);
		assertTrue(files.isFinishing());
	}

	@Test
	public void aPdfIsDownloadedOnceAndThenOpenedFromTheCache() throws Exception {
		ListView list = files();
		assertPdf(tap(list, 0));
		onServerDelete("1_Presskit.pdf");
		assertPdf(tap(list, 0));
	}

	@Test
	public void aPdfThatCannotBeDownloadedIsReported() throws Exception {
		onServerDelete("3_Tours-Winter.pdf");
		ListView list = files();
		tap(list, 2);
		assertEquals("PDF file could not be downloaded", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPdfWithoutAViewerIsReported() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ListView list = files();
		tap(list, 0);
		assertEquals("No Application Available to View PDF", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDownloadThatEndsAfterTheScreenIsGoneOpensNoViewer() throws Exception {
		ListView list = files();
		ViewFilesActivity files = (ViewFilesActivity) list.getContext();
		files.onDestroy();
		list.performItemClick(list.getChildAt(0), 0, 0);
		for (int i = 0; i < 200 && (files.download_thread.getState() != Thread.State.TERMINATED); i++)
			Thread.sleep(50);
		assertEquals(Thread.State.TERMINATED, files.download_thread.getState());
		assertNull(shadowOf(files).getNextStartedActivity());
	}

	@Test
	public void categoriesGroupTheirFilesInAListOfTheirOwn() throws Exception {
		Config.use_files_categories = true;
		ListView list = files();
		assertEquals(2, list.getChildCount());
		assertEquals("Press kit", name(list, 0));
		assertEquals("TOURS", name(list, 1));

		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent open = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		assertEquals("Tours", open.getStringExtra("category"));
		Activity category = ProductsTest.follow(open);
		assertTrue(category instanceof ViewFilesCategory);
		ListView tours = shown(category);
		assertEquals(3, tours.getChildCount());
		assertEquals("Winter tour", name(tours, 1));
		assertPdf(tap(tours, 1));

		tours.getChildAt(0).findViewById(R.id.file_share).performClick();
		assertNotNull(shadowOf(category).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));

		ProductsTest.pressBack(category);
		assertTrue(ProductsTest.follow(shadowOf(category).getNextStartedActivity()) instanceof ViewFilesActivity);
	}
}
