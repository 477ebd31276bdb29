/*
 * Checks the links widget, tab "4", view "11". The list must show long names cut to thirty
 * characters plus "...". A row must open the browser through an ACTION_VIEW intent and return to
 * the links, and back must lead to the more screen. A row with an empty link must be left out
 * while the rows keep opening what they show. name reads a row's link_text.
 */
package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.facebook.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinksTest extends AppTestSupport {

	@Before
	public void setUp() {
		start();
	}

	static String name(ListView list, int row) {
		return text(list.getChildAt(row), R.id.link_text);
	}

	/** The links, long names cut after thirty characters; a link opens in the browser and comes back. */
	@Test
	public void aLinkOpensInTheBrowserAndComesBackToTheLinks() {
		Activity links = show("4", "11");
		ListView list = (ListView) links.findViewById(R.id.list);
		assertEquals(3, list.getChildCount());
		assertEquals("Tickets", name(list, 1));
		// Thirty characters and "..." give the 33-character text shown.
		assertEquals("Fan club newsletter and tour a...", name(list, 2));

		Activity browser = follow(tapRow(list, 1));
		// The browser screen starts the view intent for a result; delivering RESULT_OK must make
		// it start the links again, which follow() builds.
		Intent view = shadowOf(browser).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().endsWith("/pages/tickets.html"));
		shadowOf(browser).receiveResult(view, Activity.RESULT_OK, null);
		links = follow(browser);
		assertTrue(links instanceof ViewLinksActivity);

		pressBack(links);
		Intent back = shadowOf(links).getNextStartedActivity();
		assertEquals("4", back.getStringExtra("tab"));
		assertTrue(follow(back) instanceof ViewMoreActivity);
	}

	@Test
	public void aRowOpensTheLinkItShowsWhenTheListLeftOneOut() throws Exception {
		// Inserts a row with an empty link at the head of the served list; row 1 must still show
		// and open the tickets page, so list positions match the rows shown.
		serve("links", served("links").replaceFirst("\\[\n", "[\n  [\"Coming soon\", \"\"],\n"));

		ListView list = (ListView) show("4", "11").findViewById(R.id.list);
		assertEquals("Tickets", name(list, 1));
		assertTrue(tapRow(list, 1).getStringExtra("url").endsWith("/pages/tickets.html"));
	}
}
