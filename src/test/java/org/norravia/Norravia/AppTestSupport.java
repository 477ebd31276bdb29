package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.meldevo.Norravia.Norravia;
import org.norravia.server.ContentServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the content server's stand-in on a copy of the sample data and runs the app as a user would.
 * Test classes extend it: each test gets the server on fresh data, stopped after it.
 */
public class AppTestSupport {

	public static ContentServer server;
	public static File data;
	static String apiUrl = Config.api_url, apiKey = Config.api_key;

	/** Packages of the app and of the stand-ins it runs on: a thread in their code is the app's work. */
	private static final String[] APP_PACKAGES = {"org.norravia.Norravia.", "org.norravia.RSA.", "org.meldevo.",
			"com.facebook.", "com.google.android.", "com.keyes.", "com.phonegap.", "com.readystatesoftware.",
			"com.tokudu.", "com.twitter.", "ro.prirorix."};

	/** The longest any wait here lasts, for a loaded machine. */
	static final long WAIT_MILLIS = 30000;

	@Before
	public void startServerForTheTest() throws Exception {
		startServer();
	}

	@After
	public void stopServerAfterTheTest() {
		stopServer();
	}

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

	/** Stops the server, points the app back and removes the data copy. */
	public static void stopServer() {
		if (server != null) server.stop();
		server = null;
		Config.api_url = apiUrl;
		Config.api_key = apiKey;
		DataStorageClass.cacheDir = null;
		if (data != null) {
			try (Stream<Path> files = Files.walk(data.toPath())) {
				files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			} catch (Exception e) { }
			data = null;
		}
	}

	/** The file the server serves at path (for example "images/logo.png" or "blog.json") for the app. */
	static File servedFile(String path) {
		return new File(data, Config.api_key + "/" + path);
	}

	/** The address the app gets the served file at. */
	static String servedUrl(String path) {
		return "http://localhost:" + server.getPort() + "/files/" + Config.api_key + "/" + path;
	}

	/** What the server answers to the action. */
	static String served(String action) throws Exception {
		return new String(Files.readAllBytes(servedFile(action + ".json").toPath()), StandardCharsets.UTF_8);
	}

	/** The server answers json to the action from now on. */
	static void serve(String action, String json) throws Exception {
		Files.write(servedFile(action + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
	}

	/** Runs the main looper until the activity starts another one (background work included). */
	public static Intent waitForNextActivity(Activity from) {
		long end = System.currentTimeMillis() + WAIT_MILLIS;
		do {
			idleMainLooper();
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next != null) return next;
			try { Thread.sleep(25); } catch (InterruptedException e) { }
			// the launcher posts its next screen with a delay on the main looper's clock
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		} while (System.currentTimeMillis() < end);
		return null;
	}

	/** Runs the launcher's start (data, drawables, fonts in place) up to the tabs; the intent that opens them. */
	public static Intent start() {
		Intent tabs = waitForNextActivity(Robolectric.buildActivity(Norravia.class).setup().get());
		assertNotNull(tabs);
		return tabs;
	}

	/** Starts the launcher and returns the tab host it opens. */
	public static TabbedListListActivity launch() {
		return Robolectric.buildActivity(TabbedListListActivity.class, start()).setup().get();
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

	/** Opens the view in a tab and returns its screen, loaded and laid out on a 320x480 display. */
	static Activity show(String tab, String view, String... extras) {
		return loadedAndLaidOut(screen(open(tab, view, extras)));
	}

	/** The screen an intent opens (the tab host's current screen, or the activity itself), loaded and laid out. */
	static Activity follow(Intent next) {
		assertNotNull(next);
		String type = next.getComponent().getClassName();
		if (type.equals(TabbedListListActivity.class.getName())) {
			return loadedAndLaidOut(screen(Robolectric.buildActivity(TabbedListListActivity.class, next).setup().get()));
		}
		try {
			return loadedAndLaidOut(Robolectric.buildActivity(Class.forName(type).asSubclass(Activity.class), next).setup().get());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Follows the navigation the screen started last. */
	static Activity follow(Activity from) {
		return follow(shadowOf(from).getNextStartedActivity());
	}

	private static Activity loadedAndLaidOut(Activity screen) {
		settle();
		layOut(screen);
		settle();
		return screen;
	}

	/** Lays the window the screen is in out on a 320x480 display, so lists have their rows. */
	static void layOut(Activity screen) {
		View window = screen.getWindow().getDecorView().getRootView();
		window.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, 320, 480);
	}

	/** The list's row at position, as the list lays it out now. */
	static View row(Activity screen, int list, int position) {
		layOut(screen);
		return ((AbsListView) screen.findViewById(list)).getChildAt(position);
	}

	static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The title of the tab at index in the tab bar. */
	static String tabTitle(TabActivity tabs, int index) {
		return text(tabs.getTabHost().getTabWidget().getChildTabViewAt(index), android.R.id.title);
	}

	/** The drawable resource the view's background was made from. */
	static int backgroundResource(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** A tap on the row at position; what the screen started, or null. */
	static Intent tapRow(AbsListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, position);
		idleMainLooper();
		return shadowOf((Activity) list.getContext()).getNextStartedActivity();
	}

	/** A click on the screen's view; what the screen started, or null. */
	static Intent click(Activity screen, View v) {
		v.performClick();
		idleMainLooper();
		return shadowOf(screen).getNextStartedActivity();
	}

	static Intent click(Activity screen, int id) {
		return click(screen, screen.findViewById(id));
	}

	/** The Back key going down, as the screen's onKeyDown gets it. */
	static void backKeyDown(Activity screen) {
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** The Back key, pressed and let go, as the device delivers it. */
	static void pressBack(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Asserts the intent's string extras, given as name, expected value, name, expected value... */
	static void assertExtras(Intent intent, String... namesAndValues) {
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			assertEquals(namesAndValues[i], namesAndValues[i + 1], intent.getStringExtra(namesAndValues[i]));
		}
	}

	/** The mail a "send" chooser offers. */
	static Intent mailIn(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		return mail;
	}

	/** The device loses its network. */
	static void goOffline() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Runs what is due on the main looper. */
	static void idleMainLooper() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background work included); fails when it never does. */
	static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + WAIT_MILLIS;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			try { Thread.sleep(10); } catch (InterruptedException e) { }
			idleMainLooper();
		}
		assertTrue("still waiting after " + WAIT_MILLIS + " ms", condition.getAsBoolean());
	}

	/** Lets background loads finish and their results reach the screen: runs until the app has had no work for a while. */
	public static void settle() {
		long end = System.currentTimeMillis() + WAIT_MILLIS;
		for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
			idleMainLooper();
			quiet = appBusy() ? 0 : quiet + 1;
			try { Thread.sleep(10); } catch (InterruptedException e) { }
		}
		idleMainLooper();
	}

	/** Whether the app has work under way: tasks due on the main looper, AsyncTasks, its own threads, or a timer set. */
	private static boolean appBusy() {
		if (!shadowOf(Looper.getMainLooper()).isIdle()) return true;
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		if (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) return true;
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			Thread t = thread.getKey();
			Thread.State state = t.getState();
			if (t == Thread.currentThread() || state == Thread.State.WAITING || state == Thread.State.TERMINATED) continue;
			// java.util.Timer's thread waits with a timeout while it has a task to run
			if (state == Thread.State.TIMED_WAITING && t.getName().matches("Timer-\\d+")) return true;
			for (StackTraceElement frame : thread.getValue()) {
				for (String app : APP_PACKAGES) {
					if (frame.getClassName().startsWith(app)) return true;
				}
			}
		}
		return false;
	}
}
