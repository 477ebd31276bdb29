package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.meldevo.Norravia.Norravia;
import org.norravia.server.ContentServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataProcessClassTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ContentServer server;
	private String base;
	private final String apiUrl = Config.api_url;
	private final String apiKey = Config.api_key;
	private final DataProcessClass dp = new DataProcessClass();

	@Before
	public void setUp() throws Exception {
		// a copy of the sample data, since posts write to it
		Path data = tmp.newFolder("data").toPath();
		Path sample = new File("stubs/server/data").toPath();
		try (Stream<Path> files = Files.walk(sample)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = data.resolve(sample.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(to);
				else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		server = ContentServer.start(0, data.toFile());
		Config.api_url = "http://localhost:" + server.getPort() + "/app/api.php";
		base = "http://localhost:" + server.getPort() + "/files/YOUR_API_KEY/";
		// DataStorageClass keeps its files under the launcher activity's cache dir
		Norravia.activity = Robolectric.buildActivity(Norravia.class).get();
		DataStorageClass.cacheDir = null;
		new DataStorageClass();
	}

	@After
	public void tearDown() {
		server.stop();
		Config.api_url = apiUrl;
		Config.api_key = apiKey;
		DataStorageClass.cacheDir = null;
	}

	@Test
	public void homeAndBackgroundsAreStored() {
		dp.processHome();
		dp.processBackgrounds();

		assertTrue(DataStorageClass.getData("navigation_bar").toString().matches("#[0-9A-F]{6}"));
		assertEquals(base + "images/header.png", DataStorageClass.getData("header_photo"));
		assertEquals(base + "images/background.png", DataStorageClass.getData("widget_background_2"));
		assertEquals("", DataStorageClass.getData("widget_background_1"));
	}

	@Test
	public void listGivesTheRows() {
		String[][] blog = dp.processBlog();

		assertEquals(2, blog.length);
		assertEquals("Welcome to Norravia", blog[0][2]);
		assertEquals(base + "images/news1.png", blog[0][6]);
	}

	@Test
	public void knownAppIdIsAcceptedAndLoaded() {
		assertEquals(1, dp.processAuthCode("YOUR_DEMO_API_KEY"));

		assertEquals("YOUR_DEMO_API_KEY", Config.api_key);
		assertTrue(DataStorageClass.cacheDir.getPath().contains("YOUR_DEMO_API_KEY"));
		assertEquals("Stories", dp.processWidgets("device")[0][0]);
	}

	@Test
	public void unknownOrEmptyAppIdIsRefused() {
		assertTrue(dp.processAuthCode("NOT_AN_APP") != 1);
		assertTrue(dp.processAuthCode("") != 1);
		assertEquals("YOUR_API_KEY", Config.api_key);
	}

	@Test
	public void postedCommentIsReadBackWithItsCount() {
		dp.submitComment("Zoe", "", "Great news", "1", "news");

		String[][] comments = dp.processComments("news", "1");
		String[] last = comments[comments.length - 1];
		assertEquals("Zoe", last[1]);
		assertEquals("Great news", last[3]);
		assertEquals("2", dp.processBlog()[0][5]);
	}

	@Test
	public void wallPostComesFirst() {
		dp.submitOnFanwall("Zoe", "", "Hello wall");

		assertEquals("Hello wall", dp.processFanwall()[0][1]);
	}

	@Test
	public void serverDownGivesEmptyData() {
		server.stop();

		assertEquals(0, dp.processBlog().length);
		assertEquals(2, dp.processAudio().length);
		String[] radio = dp.processRadio();
		assertEquals(3, radio.length);
		assertNull(radio[1]);
		assertEquals("", dp.getWebCall(base + "radio/stream.asx"));
	}

	@Test
	public void usernamesComeFromFacebookElseTwitter() {
		assertEquals("", dp.getUsernames()[0]);

		DataStorageClass.addData("twitter_name", "Tom");
		DataStorageClass.addData("twitter_link", "pic");
		assertEquals("Tom", dp.getUsernames()[0]);

		DataStorageClass.addData("facebook_name", "Fay");
		DataStorageClass.addData("facebook_link", "fbpic");
		assertEquals("fbpic", dp.getUsernames()[1]);
	}
}
