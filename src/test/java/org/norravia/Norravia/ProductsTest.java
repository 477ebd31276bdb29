/*
 * Drives the product list shown for tab "4", widget "10", and the ViewProductDetails screen it
 * opens, under Robolectric. products() finds the list in a shown screen. The tests follow the
 * intents from row taps and button clicks into the next activity. Along the way they check the
 * detail fields, price formatting per currency, the buy round trip through a browser screen, a
 * served row the list leaves out, and view recycling in the adapter.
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest extends AppTestSupport {

	@Before
	public void setUp() {
		start();
	}

	static ListView products(Activity list) {
		return (ListView) list.findViewById(R.id.list_products);
	}

	@Test
	public void listOpensTheDetailsWhoseBuyGoesToTheBrowserEachTime() {
		Activity list = show("4", "10");
		ListView rows = products(list);
		// Three served products give three child rows, and row 0 is the T-shirt with a photo.
		assertEquals(3, rows.getChildCount());
		assertEquals("Tour T-shirt", text(rows.getChildAt(0), R.id.product_title));
		assertNotNull(((ImageView) rows.getChildAt(0).findViewById(R.id.product_photo)).getDrawable());

		Activity details = follow(tapRow(rows, 0));
		assertTrue(details instanceof ViewProductDetails);
		assertEquals("Tour T-shirt", text(details, R.id.product_name));
		// A euro price shows the sign, a space, then two decimals.
		assertEquals("\u20ac 15.00", text(details, R.id.product_price));
		assertEquals("Cotton shirt with the tour logo.", text(details, R.id.product_description));
		// The product date is formatted as abbreviated month, day and year.
		assertEquals("Jan 01, 2012", text(details, R.id.product_date));
		ImageView image = (ImageView) details.findViewById(R.id.product_image);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertNotNull(image.getDrawable());

		// Done twice so that returning from the browser is shown to leave the details screen able
		// to open it again.
		for (int time = 0; time < 2; time++) {
			Activity browser = follow(click(details, R.id.product_buy));
			// The browser screen starts the ACTION_VIEW for the buy page for a result. The test
			// feeds RESULT_OK back and follows where the browser goes next.
			Intent buy = shadowOf(browser).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_VIEW, buy.getAction());
			assertTrue(buy.getDataString().endsWith("/pages/buy.html"));
			shadowOf(browser).receiveResult(buy, Activity.RESULT_OK, null);
			details = follow(browser);
			assertEquals("Tour T-shirt", text(details, R.id.product_name));
		}

		pressBack(details);
		assertTrue(follow(details) instanceof ViewProductsActivity);
	}

	@Test
	public void pricesShowTheirCurrencySign() {
		// Opens details directly by item id with back_tab and back_view set, without going through
		// the list.
		Activity poster = screen(open("4", "10d", "item_id", "1", "back_tab", "4", "back_view", "10"));
		assertEquals("\u00a3 5.00", text(poster, R.id.product_price));
		assertEquals(View.GONE, poster.findViewById(R.id.product_buy).getVisibility());
		Activity album = screen(open("4", "10d", "item_id", "2", "back_tab", "4", "back_view", "10"));
		// A yen price shows no decimals, unlike pounds and euros.
		assertEquals("\u00a5 1500", text(album, R.id.product_price));
	}

	@Test
	public void aRowOpensTheProductItShowsWhenTheListLeftOneOut() throws Exception {
		// Puts a product with id "0" and title "Draft" first in the served array. The list leaves
		// it out, so row 1 is Poster, and tapping it must open Poster rather than the item at that
		// raw position.
		serve("products", served("products").replaceFirst("\\[\n", "[\n  [\"0\", \"\", \"1.00\", \"EUR\", \"Draft\", \"\", \"\", \"1325412000\"],\n"));

		ListView rows = products(show("4", "10"));
		assertEquals("Poster", text(rows.getChildAt(1), R.id.product_title));
		assertEquals("Poster", text(follow(tapRow(rows, 1)), R.id.product_name));
	}

	@Test
	public void aRecycledRowWithAPhotoLosesTheNoPhotoLook() {
		ListView rows = products(show("4", "10"));
		// Row 1 built fresh gets a background on its photo view. Row 0 rebuilt into that same view
		// must clear it and show the photo, so recycling carries no leftover look.
		View row = rows.getAdapter().getView(1, null, rows);
		assertNotNull(row.findViewById(R.id.product_photo).getBackground());
		row = rows.getAdapter().getView(0, row, rows);
		assertNull(row.findViewById(R.id.product_photo).getBackground());
		assertEquals(View.VISIBLE, row.findViewById(R.id.product_photo).getVisibility());
	}
}
