/*
 * Shows widget 6 on tab 4 and its details view 6d. Native graphics mode is on, so images decode
 * for real and can be compared pixel by pixel with the served files. The list tests cover rows,
 * taps, reused rows and an empty list. The details tests cover the fields, the ticket and map
 * buttons with the back extras that return to the same event, a map id that matches no map, and
 * Back. Several tests call serve with their own events or maps JSON before showing the screen.
 */
package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.android.R;

import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Widget "6": the events list and an event's details (view "6d"). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventsTest extends AppTestSupport {

	@Before
	public void setUp() {
		start();
	}

	@Test
	public void listShowsEachEventAndOpensItsDetails() throws Exception {
		Activity list = show("4", "6");
		ListView rows = (ListView) list.findViewById(R.id.list_events);
		assertEquals(2, rows.getCount());
		View row = rows.getChildAt(0);
		assertEquals("Summer Concert", text(row, R.id.event_name));
		assertEquals("An evening of live music & food in the park.", text(row, R.id.event_description));
		assertEquals("Jun 27, 2012", text(row, R.id.event_date));
		ImageView image = (ImageView) row.findViewById(R.id.event_image);
		byte[] png = Files.readAllBytes(servedFile("images/event1.png").toPath());
		// sameAs compares pixels, so the row must show the served image itself, not just any
		// bitmap.
		assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeByteArray(png, 0, png.length)));

		// item_id is the event's index in the served data, which in this list equals the row.
		Intent next = tapRow(rows, 1);
		assertExtras(next, "view", "6d", "item_id", "1");
	}

	@Test
	public void aRowOpensTheEventItShowsWhenTheListLeftOneOut() throws Exception {
		// The first event has an empty name and the list leaves it out. Row 0 therefore shows the
		// second event, whose index in the served array is 1.
		serve("events", "[[\"9\", \"\", \"no name\", \"\", \"\", \"\", \"0\", \"1340000000\", \"GMT\", \"\", \"\", \"\"],"
				+ " [\"2\", \"Album Signing\", \"Meet the band.\", \"\", \"\", \"\", \"0\", \"1341424800\", \"GMT\", \"\", \"Record Shop\", \"\"]]");
		Activity list = show("4", "6");
		ListView rows = (ListView) list.findViewById(R.id.list_events);
		assertEquals(1, rows.getCount());
		assertEquals("1", tapRow(rows, 0).getStringExtra("item_id"));
	}

	@Test
	public void rowsBoundOverAndOverStillShowTheirEvents() {
		ListView rows = (ListView) show("4", "6").findViewById(R.id.list_events);
		View row = rows.getChildAt(0);
		// Binds 1300 times on the same recycled view, alternating positions 0 and 1. The last
		// pass, i = 1299, binds position 1, so the view must show the second event.
		for (int i = 0; i < 1300; i++) row = rows.getAdapter().getView(i % 2, row, rows);
		assertEquals("Album Signing", text(row, R.id.event_name));
	}

	@Test
	public void noEventsShowAnEmptyListAndNoLoader() throws Exception {
		serve("events", "[]");
		Activity list = show("4", "6");
		// The loader is hidden and the list is shown even though the list has no rows.
		assertEquals(View.GONE, list.findViewById(R.id.loader).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.list_events).getVisibility());
	}

	@Test
	public void aScreenThatSkippedItsSetupCloses() {
		// With comments_icon removed from the shared data, the screen skips its setup. The finally
		// block puts the value back so that later tests still have it.
		Object icon = DataStorageClass.data.remove("comments_icon");
		try {
			ViewEventsActivity list = (ViewEventsActivity) screen(open("4", "6"));
			// No click listener has been set, and onDestroy must still run without error on the
			// half-set-up screen.
			assertNull(((ListView) list.findViewById(R.id.list_events)).getOnItemClickListener());
			list.onDestroy();
		} finally {
			DataStorageClass.data.put("comments_icon", icon);
		}
	}

	@Test
	public void detailsShowTheEvent() throws Exception {
		Activity details = show("4", "6d", "item_id", "0");
		assertEquals("Summer Concert", text(details, R.id.event_name));
		assertEquals("An evening of live music & food in the park.", text(details, R.id.event_description));
		// Unlike the list row, the details add the time zone after the date.
		assertEquals("Jun 27, 2012 GMT", text(details, R.id.event_date));
		assertEquals("Venue: City Park", text(details, R.id.event_venue));
		assertEquals("Address: 1 Park Road, Norravia", text(details, R.id.event_address));
		ImageView image = (ImageView) details.findViewById(R.id.event_image);
		assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void buyHandsTheTicketLinkToTheBrowserAndComesBackToTheEvent() {
		Activity details = show("4", "6d", "item_id", "0");
		Intent next = click(details, R.id.event_buy);
		assertEquals("browser", next.getStringExtra("view"));
		// Only the end of the URL is checked, which keeps the server's host part out of the
		// assertion.
		assertTrue(next.getStringExtra("url").endsWith("/pages/tickets.html"));
		// back_view and back_item_id let the browser screen return to this same event.
		assertExtras(next, "back_view", "6d", "back_item_id", "0");
	}

	@Test
	public void mapOpensTheEventsLocationAndComesBackToTheEvent() {
		Activity details = show("4", "6d", "item_id", "1");
		Intent next = click(details, R.id.event_map);
		// Event 1 points at map 2, and the back extras lead back to the same event.
		assertExtras(next, "view", "gmap", "map_id", "2", "back_view", "6d", "back_item_id", "1");
	}

	@Test
	public void aMapIdNotInTheMapsGivesTheInvalidLocationToast() throws Exception {
		// Only map 1 is served, so event 1's map id matches nothing, no screen starts, and a toast
		// is shown instead.
		serve("maps", "[[\"1\", \"City Park\", \"Main stage\", \"59.9139\", \"10.7522\"]]");
		Activity details = show("4", "6d", "item_id", "1");
		assertNull(click(details, R.id.event_map));
		assertEquals("The location seems to be invalid", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noTicketLinkOrMapHidesTheirButtons() throws Exception {
		// With only this event served, the details have no ticket link, map or address to show.
		serve("events", "[[\"2\", \"Album Signing\", \"Meet the band.\", \"\", \"\", \"\", \"0\", \"1341424800\", \"GMT\", \"\", \"Record Shop\", \"\"]]");
		Activity details = show("4", "6d", "item_id", "0");
		assertEquals(View.GONE, details.findViewById(R.id.event_buy).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.event_map).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.event_address).getVisibility());
	}

	@Test
	public void backReturnsToTheList() {
		Activity details = show("4", "6d", "item_id", "0");
		backKeyDown(details);
		Intent next = shadowOf(details).getNextStartedActivity();
		// Back leads to the events list on tab 4.
		assertExtras(next, "view", "6", "tab", "4");
	}
}
