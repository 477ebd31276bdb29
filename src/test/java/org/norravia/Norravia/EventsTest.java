package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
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
import org.meldevo.Norravia.Norravia;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Widget "6": the events list and an event's details (view "6d"). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventsTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		// the start as the launcher runs it: theme, widgets and comments_icon in place
		AppTestSupport.waitForNextActivity(Robolectric.buildActivity(Norravia.class).setup().get());
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	static Activity show(String view, String... extras) {
		TabbedListListActivity tabs = AppTestSupport.open("4", view, extras);
		AppTestSupport.settle();
		View decor = tabs.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 320, 480);
		AppTestSupport.settle();
		return AppTestSupport.screen(tabs);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void serve(String action, String json) throws Exception {
		Files.write(new File(AppTestSupport.data, Config.api_key + "/" + action + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void listShowsEachEventAndOpensItsDetails() throws Exception {
		Activity list = show("6");
		ListView rows = (ListView) list.findViewById(R.id.list_events);
		assertEquals(2, rows.getCount());
		View row = rows.getChildAt(0);
		assertEquals("Summer Concert", text(row, R.id.event_name));
		assertEquals("An evening of live music & food in the park.", text(row, R.id.event_description));
		assertEquals("Jun 27, 2012", text(row, R.id.event_date));
		ImageView image = (ImageView) row.findViewById(R.id.event_image);
		byte[] png = Files.readAllBytes(new File(AppTestSupport.data, Config.api_key + "/images/event1.png").toPath());
		assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeByteArray(png, 0, png.length)));

		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals("6d", next.getStringExtra("view"));
		assertEquals("1", next.getStringExtra("item_id"));
	}

	@Test
	public void aRowOpensTheEventItShowsWhenTheListLeftOneOut() throws Exception {
		serve("events", "[[\"9\", \"\", \"no name\", \"\", \"\", \"\", \"0\", \"1340000000\", \"GMT\", \"\", \"\", \"\"],"
				+ " [\"2\", \"Album Signing\", \"Meet the band.\", \"\", \"\", \"\", \"0\", \"1341424800\", \"GMT\", \"\", \"Record Shop\", \"\"]]");
		Activity list = show("6");
		ListView rows = (ListView) list.findViewById(R.id.list_events);
		assertEquals(1, rows.getCount());
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertEquals("1", shadowOf(list).getNextStartedActivity().getStringExtra("item_id"));
	}

	@Test
	public void detailsShowTheEvent() throws Exception {
		Activity details = show("6d", "item_id", "0");
		View page = details.getWindow().getDecorView();
		assertEquals("Summer Concert", text(page, R.id.event_name));
		assertEquals("An evening of live music & food in the park.", text(page, R.id.event_description));
		assertEquals("Jun 27, 2012 GMT", text(page, R.id.event_date));
		assertEquals("Venue: City Park", text(page, R.id.event_venue));
		assertEquals("Address: 1 Park Road, Norravia", text(page, R.id.event_address));
		ImageView image = (ImageView) details.findViewById(R.id.event_image);
		assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void buyHandsTheTicketLinkToTheBrowserAndComesBackToTheEvent() {
		Activity details = show("6d", "item_id", "0");
		details.findViewById(R.id.event_buy).performClick();
		Intent next = shadowOf(details).getNextStartedActivity();
		assertEquals("browser", next.getStringExtra("view"));
		assertTrue(next.getStringExtra("url").endsWith("/pages/tickets.html"));
		assertEquals("6d", next.getStringExtra("back_view"));
		assertEquals("0", next.getStringExtra("back_item_id"));
	}

	@Test
	public void mapOpensTheEventsLocationAndComesBackToTheEvent() {
		Activity details = show("6d", "item_id", "1");
		details.findViewById(R.id.event_map).performClick();
		Intent next = shadowOf(details).getNextStartedActivity();
		assertEquals("gmap", next.getStringExtra("view"));
		assertEquals("2", next.getStringExtra("map_id"));
		assertEquals("6d", next.getStringExtra("back_view"));
		assertEquals("1", next.getStringExtra("back_item_id"));
	}

	@Test
	public void aMapIdNotInTheMapsGivesTheInvalidLocationToast() throws Exception {
		serve("maps", "[[\"1\", \"City Park\", \"Main stage\", \"59.9139\", \"10.7522\"]]");
		Activity details = show("6d", "item_id", "1");
		details.findViewById(R.id.event_map).performClick();
		assertEquals("The location seems to be invalid", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(details).getNextStartedActivity());
	}

	@Test
	public void noTicketLinkOrMapHidesTheirButtons() throws Exception {
		serve("events", "[[\"2\", \"Album Signing\", \"Meet the band.\", \"\", \"\", \"\", \"0\", \"1341424800\", \"GMT\", \"\", \"Record Shop\", \"\"]]");
		Activity details = show("6d", "item_id", "0");
		assertEquals(View.GONE, details.findViewById(R.id.event_buy).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.event_map).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.event_address).getVisibility());
	}

	@Test
	public void backReturnsToTheList() {
		Activity details = show("6d", "item_id", "0");
		details.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent next = shadowOf(details).getNextStartedActivity();
		assertEquals("6", next.getStringExtra("view"));
		assertEquals("4", next.getStringExtra("tab"));
	}
}
