package org.norravia.Norravia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.meldevo.Norravia.Norravia;
import org.norravia.server.ContentServer;
import org.robolectric.Robolectric;

/** Starts the content server's stand-in on a copy of the sample data and runs the app as a user would. */
public class AppTestSupport {

	public static ContentServer server;
	public static File data;
	static String apiUrl = Config.api_url, apiKey = Config.api_key;

	/** The server on a fresh copy of stubs/server/data, and the app pointed at it. */
	public static void startServer() throws Exception {
		Path copy = Files.createTempDirectory("norravia-data");
		Path sample = new File("stubs/server/data").toPath();
		try (Stream<Path> files = Files.walk(sample)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = copy.resolve(sample.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(to);
				else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		data = copy.toFile();
		server = ContentServer.start(0, data);
		Config.api_url = "http://localhost:" + server.getPort() + "/app/api.php";
		Config.api_key = apiKey;
		DataStorageClass.cacheDir = null;
		Norravia.activity = null; // else the launcher's first DataStorageClass uses the last test's cache dir
	}

	public static void stopServer() {
		if (server != null) server.stop();
		server = null;
		Config.api_url = apiUrl;
		Config.api_key = apiKey;
		DataStorageClass.cacheDir = null;
	}

	/** Runs the main looper until the activity starts another one (background work included). */
	public static Intent waitForNextActivity(Activity from) {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next != null) return next;
			try { Thread.sleep(25); } catch (InterruptedException e) { }
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
		return null;
	}

	/** Starts the launcher and returns the tab host it opens. */
	public static TabbedListListActivity launch() {
		Norravia main = Robolectric.buildActivity(Norravia.class).setup().get();
		Intent tabs = waitForNextActivity(main);
		return Robolectric.buildActivity(TabbedListListActivity.class, tabs).setup().get();
	}

	/** Opens a view in a tab as the screens do: TabbedListListActivity with extras "tab" and "view". */
	public static TabbedListListActivity open(String tab, String view, String... extras) {
		Intent intent = new Intent(Norravia.activity, TabbedListListActivity.class);
		intent.putExtra("tab", tab);
		intent.putExtra("view", view);
		for (int i = 0; i + 1 < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
		return Robolectric.buildActivity(TabbedListListActivity.class, intent).setup().get();
	}

	/** The screen the tab host shows in its current tab. */
	public static Activity screen(TabActivity tabs) {
		LocalActivityManager m = tabs.getLocalActivityManager();
		return m.getActivity(tabs.getTabHost().getCurrentTabTag());
	}

	/** Lets background loads finish and their results reach the screen. */
	public static void settle() {
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(25); } catch (InterruptedException e) { }
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the launcher's start (data, drawables, fonts in place) up to the tabs, without opening them. */
	public static void start() {
		waitForNextActivity(Robolectric.buildActivity(Norravia.class).setup().get());
	}
}
