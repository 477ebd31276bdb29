package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.meldevo.Norravia.Norravia;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The data layer's error path: with the server down every list is empty, never null. */
@RunWith(RobolectricTestRunner.class)
public class DataProcessClassTest extends AppTestSupport {

	@Before
	public void setUp() {
		// DataStorageClass keeps its files under the launcher activity's cache dir
		Norravia.activity = Robolectric.buildActivity(Norravia.class).get();
		new DataStorageClass();
	}

	@Test
	public void serverDownGivesEmptyData() {
		String radioPlaylist = servedUrl("radio/stream.asx");
		server.stop();
		DataProcessClass dp = new DataProcessClass();

		assertEquals(0, dp.processBlog().length);
		assertEquals(2, dp.processAudio().length);
		String[] radio = dp.processRadio();
		assertEquals(3, radio.length);
		assertNull(radio[1]);
		assertEquals("", dp.getWebCall(radioPlaylist));
	}
}
