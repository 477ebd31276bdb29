/*
 * Calls DataProcessClass directly, without any screens, to check how it parses the blog, how it
 * checks an app id, a comment round trip, and what its methods return once the server has stopped.
 * setUp gives DataStorageClass a launcher activity before constructing it, because storage is
 * placed under that activity's cache dir.
 */
package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.meldevo.Norravia.Norravia;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The data layer's rules against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataProcessClassTest extends AppTestSupport {

	@Before
	public void setUp() {
		// DataStorageClass keeps its files under the launcher activity's cache dir
		Norravia.activity = Robolectric.buildActivity(Norravia.class).get();
		// Constructed for its effect on the shared static storage; the instance is not kept.
		new DataStorageClass();
	}

	@Test
	public void listGivesTheRows() {
		String[][] blog = new DataProcessClass().processBlog();

		assertEquals(2, blog.length);
		assertEquals("Welcome to Norravia", blog[0][2]);
		// Column 6 holds the image address, which must match the served URL of the image.
		assertEquals(servedUrl("images/news1.png"), blog[0][6]);
	}

	@Test
	public void knownAppIdIsAcceptedAndUnknownOrEmptyRefused() throws Exception {
		DataProcessClass dp = new DataProcessClass();
		// Refusal is any code other than 1. Only 1 counts as accepted and switches Config.api_key.
		assertTrue(dp.processAuthCode("NOT_AN_APP") != 1);
		assertTrue(dp.processAuthCode("") != 1);
		assertEquals("YOUR_API_KEY", Config.api_key);

		assertEquals(1, dp.processAuthCode("YOUR_DEMO_API_KEY"));
		assertEquals("YOUR_DEMO_API_KEY", Config.api_key);
		// After the switch, the widgets come from the accepted app, so the first device tab is
		// Stories.
		assertEquals("Stories", dp.processWidgets("device")[0][0]);
	}

	@Test
	public void postedCommentIsReadBackWithItsCount() {
		DataProcessClass dp = new DataProcessClass();
		dp.submitComment("Zoe", "", "Great news", "1", "news");

		String[][] comments = dp.processComments("news", "1");
		String[] last = comments[comments.length - 1];
		assertEquals("Zoe", last[1]);
		assertEquals("Great news", last[3]);
		// Column 5 of the first blog row is its comment count, which is read back as 2 after the
		// post.
		assertEquals("2", dp.processBlog()[0][5]);
	}

	@Test
	public void serverDownGivesEmptyData() {
		String radioPlaylist = servedUrl("radio/stream.asx");
		server.stop();
		DataProcessClass dp = new DataProcessClass();

		// With the server down, the blog is empty, audio still gives two rows, radio gives three
		// fields with the second one null, and a raw web call returns the empty string.
		assertEquals(0, dp.processBlog().length);
		assertEquals(2, dp.processAudio().length);
		String[] radio = dp.processRadio();
		assertEquals(3, radio.length);
		assertNull(radio[1]);
		assertEquals("", dp.getWebCall(radioPlaylist));
	}
}
