package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		AppTestSupport.start();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	/** The screen a tab host started from this intent shows, once its loads have finished. */
	static Activity follow(Intent next) {
		TabbedListListActivity tabs = Robolectric.buildActivity(TabbedListListActivity.class, next).setup().get();
		AppTestSupport.settle();
		return AppTestSupport.screen(tabs);
	}

	static ListView shownList(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.list_products);
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 400);
		return list;
	}

	/** The Back key, pressed and let go, as the device delivers it. */
	static void pressBack(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void listOpensTheDetailsWhoseBuyGoesToTheBrowserEachTime() {
		Activity list = AppTestSupport.screen(AppTestSupport.open("4", "10"));
		AppTestSupport.settle();
		ListView rows = shownList(list);
		assertEquals(3, rows.getChildCount());
		assertEquals("Tour T-shirt", ((TextView) rows.getChildAt(0).findViewById(R.id.product_title)).getText().toString());
		AppTestSupport.settle();
		assertNotNull(((ImageView) rows.getChildAt(0).findViewById(R.id.product_photo)).getDrawable());

		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Activity details = follow(shadowOf(list).getNextStartedActivity());
		assertTrue(details instanceof ViewProductDetails);
		assertEquals("Tour T-shirt", text(details, R.id.product_name));
		assertEquals("\u20ac 15.00", text(details, R.id.product_price));
		assertEquals("Cotton shirt with the tour logo.", text(details, R.id.product_description));
		assertEquals("Jan 01, 2012", text(details, R.id.product_date));
		ImageView image = (ImageView) details.findViewById(R.id.product_image);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertNotNull(image.getDrawable());

		for (int time = 0; time < 2; time++) {
			details.findViewById(R.id.product_buy).performClick();
			Activity browser = follow(shadowOf(details).getNextStartedActivity());
			Intent buy = shadowOf(browser).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_VIEW, buy.getAction());
			assertTrue(buy.getDataString().endsWith("/pages/buy.html"));
			shadowOf(browser).receiveResult(buy, Activity.RESULT_OK, null);
			details = follow(shadowOf(browser).getNextStartedActivity());
			assertEquals("Tour T-shirt", text(details, R.id.product_name));
		}

		pressBack(details);
		assertTrue(follow(shadowOf(details).getNextStartedActivity()) instanceof ViewProductsActivity);
	}

	@Test
	public void pricesShowTheirCurrencySign() {
		Activity poster = AppTestSupport.screen(AppTestSupport.open("4", "10d", "item_id", "1", "back_tab", "4", "back_view", "10"));
		assertEquals("\u00a3 5.00", text(poster, R.id.product_price));
		assertEquals(View.GONE, poster.findViewById(R.id.product_buy).getVisibility());
		Activity album = AppTestSupport.screen(AppTestSupport.open("4", "10d", "item_id", "2", "back_tab", "4", "back_view", "10"));
		assertEquals("\u00a5 1500", text(album, R.id.product_price));
	}

	@Test
	public void aRowOpensTheProductItShowsWhenTheListLeftOneOut() throws Exception {
		File data = new File(AppTestSupport.data, "YOUR_API_KEY/products.json");
		String products = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
		products = products.replaceFirst("\\[\n", "[\n  [\"0\", \"\", \"1.00\", \"EUR\", \"Draft\", \"\", \"\", \"1325412000\"],\n");
		Files.write(data.toPath(), products.getBytes(StandardCharsets.UTF_8));

		Activity list = AppTestSupport.screen(AppTestSupport.open("4", "10"));
		AppTestSupport.settle();
		ListView rows = shownList(list);
		assertEquals("Poster", ((TextView) rows.getChildAt(1).findViewById(R.id.product_title)).getText().toString());
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertEquals("Poster", text(follow(shadowOf(list).getNextStartedActivity()), R.id.product_name));
	}

	@Test
	public void aRecycledRowWithAPhotoLosesTheNoPhotoLook() {
		ViewProductsActivity list = (ViewProductsActivity) AppTestSupport.screen(AppTestSupport.open("4", "10"));
		AppTestSupport.settle();
		ListView rows = shownList(list);
		View row = rows.getAdapter().getView(1, null, rows);
		assertNotNull(row.findViewById(R.id.product_photo).getBackground());
		row = rows.getAdapter().getView(0, row, rows);
		assertNull(row.findViewById(R.id.product_photo).getBackground());
		assertEquals(View.VISIBLE, row.findViewById(R.id.product_photo).getVisibility());
	}
}
