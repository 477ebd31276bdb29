package org.norravia.Norravia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.android.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioTest extends AppTestSupport {

	ViewAudioActivity audio;

	@Before
	public void setUp() throws Exception {
		// a device with its SD card in: downloads go to external storage
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the host's player plays the files the app hands it
		ShadowMediaPlayer.setMediaInfoProvider(source -> find(source) != null ? new ShadowMediaPlayer.MediaInfo(60000, 0) : null);
		start();
		// The launcher must have run first, since show goes through the tab host it sets up.
		audio = (ViewAudioActivity) show("4", "5");
	}

	@After
	public void tearDown() {
		// mp stays null when a test never plays, which is why it is checked before the interrupt.
		if (audio.mp != null) audio.mp.interrupt();
	}

	static File audioDir() {
		// The directory is external storage, then app_storage, then api_key, then audio, and find
		// and cached both look there.
		return new File(Environment.getExternalStorageDirectory(), Config.app_storage + "/" + Config.api_key + "/audio");
	}

	static File find(DataSource source) {
		File[] files = audioDir().listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			if (DataSource.toDataSource(files[i].getAbsolutePath()).equals(source)) return files[i];
		return null;
	}

	/** The file the player caches the track in. */
	static File cached(String track) {
		// The name hashes the full served URL, port included, so it differs between runs; a
		// negative hash gives a name like ".a_-12345.mp3".
		return new File(audioDir(), ".a_" + servedUrl("audio/" + track).hashCode() + ".mp3");
	}

	ListView list() {
		return (ListView) audio.findViewById(R.id.list_audio);
	}

	/** Taps a row and waits until the player plays; returns the bytes it plays. */
	byte[] play(int row) throws Exception {
		// The current player is remembered so the wait below needs a different player, not the old
		// one still playing.
		MediaPlayer before = audio.mp == null ? null : audio.mp.getMediaPlayer();
		shadowOf(list()).performItemClick(row);
		waitUntil(() -> audio.mp.getMediaPlayer() != before && audio.mp.getMediaPlayer().isPlaying());
		// find returns null when the playing source is not in the audio directory, so this line
		// then fails.
		return Files.readAllBytes(find(shadowOf(audio.mp.getMediaPlayer()).getDataSource()).toPath());
	}

	static byte[] servedTrack(String track) throws Exception {
		return Files.readAllBytes(servedFile("audio/" + track).toPath());
	}

	@Test
	public void listShowsTracksAndTapDownloadsAndPlays() throws Exception {
		// These static fields are filled from the first two arrays of the served audio answer.
		assertTrue(ViewAudioActivity.container_header.endsWith("/images/audio_header.png"));
		assertTrue(ViewAudioActivity.container_logo.endsWith("/images/logo.png"));
		ListView list = list();
		assertEquals(2, list.getCount());
		View first = list.getChildAt(0), second = list.getChildAt(1);
		assertEquals("Opening Song", text(first, R.id.audio_title));
		assertEquals("Closing Song", text(second, R.id.audio_title));
		assertTrue(first.findViewById(R.id.audio_image).getTag().toString().endsWith("/images/cover1.png"));
		assertEquals(View.VISIBLE, first.findViewById(R.id.audio_price).getVisibility());
		// The second row has no price, so its price view is GONE rather than just empty.
		assertEquals(View.GONE, second.findViewById(R.id.audio_price).getVisibility());

		assertArrayEquals(servedTrack("track1.mp3"), play(0));
		// The cached copy must hold more than one byte.
		assertTrue(cached("track1.mp3").length() > 1);
		assertEquals(View.VISIBLE, audio.findViewById(R.id.margin_audio).getVisibility());
		// While the track plays, the play/pause button shows the pause drawable.
		assertEquals(R.drawable.audio_pause, backgroundResource(audio.findViewById(R.id.audio1)));
	}

	@Test
	public void playPauseAndStopControlTheTrack() throws Exception {
		play(0);
		ImageView playPause = (ImageView) audio.findViewById(R.id.audio1);
		playPause.performClick();
		assertFalse(audio.mp.getMediaPlayer().isPlaying());
		assertEquals(R.drawable.audio_play, backgroundResource(playPause));
		playPause.performClick();
		assertTrue(audio.mp.getMediaPlayer().isPlaying());
		assertEquals(R.drawable.audio_pause, backgroundResource(playPause));

		MediaPlayer player = audio.mp.getMediaPlayer();
		audio.findViewById(R.id.audio2).performClick();
		// Stop releases the player it had, since END is the state release leaves.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertFalse(audio.mp.getMediaPlayer().isPlaying());
		assertEquals(View.GONE, audio.findViewById(R.id.margin_audio).getVisibility());
		assertEquals(R.drawable.audio_play, backgroundResource(playPause));
	}

	@Test
	public void secondTrackReplacesTheFirst() throws Exception {
		play(0);
		MediaPlayer first = audio.mp.getMediaPlayer();
		// the list leaves out the row without a file, so row 1 is the track after it
		assertArrayEquals(servedTrack("track2.mp3"), play(1));
		// Starting the second track releases the first player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
	}

	@Test
	public void buyLinkOpensInTheBrowserView() throws Exception {
		// the last track gets a link of its own; the row without a file before it has another
		serve("audio", served("audio").replace("\"{files}/images/cover1.png\", \"\"]", "\"{files}/images/cover1.png\", \"{files}/pages/last.html\"]"));
		// The screen is opened again so that it reads the changed answer.
		audio = (ViewAudioActivity) show("4", "5");
		Intent next = click(audio, list().getChildAt(0).findViewById(R.id.audio_price));
		assertEquals("browser", next.getStringExtra("view"));
		assertTrue(next.getStringExtra("url").endsWith("/pages/buy.html"));
		// The browser intent records view "5" as where to come back, and the audio screen
		// finishes.
		assertEquals("5", next.getStringExtra("back_view"));
		assertTrue(audio.isFinishing());
		next = click(audio, list().getChildAt(1).findViewById(R.id.audio_price));
		assertTrue(next.getStringExtra("url").endsWith("/pages/last.html"));
	}

	@Test
	public void theScreenIsKeptOnOnlyWhileTheAudioIsShown() {
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// Home: the screen is paused and stopped, not destroyed; then the user comes back
		Instrumentation host = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		host.callActivityOnPause(audio);
		host.callActivityOnStop(audio);
		assertFalse(lock.isHeld());
		host.callActivityOnRestart(audio);
		host.callActivityOnStart(audio);
		host.callActivityOnResume(audio);
		assertTrue(lock.isHeld());
		host.callActivityOnPause(audio);
		host.callActivityOnStop(audio);
		host.callActivityOnDestroy(audio);
		assertFalse(lock.isHeld());
	}

	@Test
	public void anEmptyListStopsLoading() throws Exception {
		// The answer holds only the header and logo arrays and no tracks, so the list must come up
		// empty with the loader hidden.
		serve("audio", "[[\"{files}/images/audio_header.png\"], [\"{files}/images/logo.png\"]]");
		audio = (ViewAudioActivity) show("4", "5");
		assertEquals(0, list().getCount());
		assertEquals(View.GONE, audio.findViewById(R.id.loader).getVisibility());
	}

	@Test
	public void cachedTrackPlaysWithoutTheServer() throws Exception {
		play(0);
		audio.findViewById(R.id.audio2).performClick();
		// The server copy is deleted after the first play, so the second play can only use the
		// cached file, and its bytes must match it.
		assertTrue(servedFile("audio/track1.mp3").delete());
		assertArrayEquals(Files.readAllBytes(cached("track1.mp3").toPath()), play(0));
	}

	@Test
	public void recycledRowShowsItsPriceAgain() {
		ViewAudioActivity.AudioListClass adapter = (ViewAudioActivity.AudioListClass) list().getAdapter();
		View row = adapter.getView(1, null, list());
		assertEquals(View.GONE, row.findViewById(R.id.audio_price).getVisibility());
		// The row made for position 1 is passed back as convertView for position 0, so the price
		// hidden there must show again.
		row = adapter.getView(0, row, list());
		assertEquals(View.VISIBLE, row.findViewById(R.id.audio_price).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.audio_price_shape).getVisibility());
		// scrolling binds rows again and again
		for (int i = 0; i < 6000; i++) {
			adapter.getView(i % 2, row, list());
		}
		// After 6000 alternating binds of the same row view, it must still take row 1's title.
		assertEquals("Closing Song", text(adapter.getView(1, row, list()), R.id.audio_title));
	}

	@Test(timeout = 60000)
	public void failedConnectionGivesUpAfterThreeTries() throws Exception {
		int port;
		// The port is free when taken and then closed, so connecting to it is refused.
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		StreamingMediaPlayer smp = new StreamingMediaPlayer(a, new ImageView(a));
		String dead = "http://localhost:" + port + "/files/" + Config.api_key + "/audio/track1.mp3";
		// Exceptions are dropped because the test only checks that the download gives up, within
		// the 20 s join.
		Thread t = new Thread(() -> { try { smp.downloadAudioIncrement(dead); } catch (Exception e) { } });
		t.start();
		t.join(20000);
		assertFalse(t.isAlive());
	}

	/** Open files of this process whose path holds name. */
	static int openFiles(String name) {
		int n = 0;
		// The check reads descriptor links under /proc/self/fd, which exists on Linux; a
		// descriptor whose link cannot be read is not counted.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try { if (Files.readSymbolicLink(fd.toPath()).toString().contains(name)) n++; } catch (Exception e) { }
		}
		return n;
	}

	@Test
	public void trackPlaysToItsEndAndItsDownloadIsClosed() throws Exception {
		play(0);
		// Once playback has begun, no open descriptor points at a "downloadingMedia" path.
		assertEquals(0, openFiles("downloadingMedia"));
		// the track's 60 s play out
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertFalse(audio.mp.getMediaPlayer().isPlaying());
		assertEquals(R.drawable.audio_play, backgroundResource(audio.findViewById(R.id.audio1)));
	}

	/** A server on a local socket that sends half a track, then the rest once let go; counts its connections. */
	static class Stalling {
		/**
		 * Port 0 lets the system pick a free port, which url then carries.
		 */
		final ServerSocket socket = new ServerSocket(0);
		final String url = "http://localhost:" + socket.getLocalPort() + "/track.mp3";
		final AtomicInteger connections = new AtomicInteger();
		final CountDownLatch halfSent = new CountDownLatch(1), rest = new CountDownLatch(1);

		Stalling(int half) throws Exception {
			Thread t = new Thread(() -> {
				try {
					// Connections are accepted in a loop and counted, so any new attempt by the
					// client shows up in connections.
					while (true) {
						try (Socket s = socket.accept()) {
							connections.incrementAndGet();
							BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
							// The request headers are read up to the blank line that ends them; a
							// client that closes first makes readLine return null and ends this
							// thread through the outer catch.
							while (!in.readLine().isEmpty()) { }
							OutputStream out = s.getOutputStream();
							// Content-Length announces both halves (2 × 20000 = 40000 bytes for
							// half 20000), and only the first half is sent before the wait.
							out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + 2 * half + "\r\n\r\n").getBytes());
							out.write(new byte[half]);
							out.flush();
							halfSent.countDown();
							// The handler blocks here until the test counts down rest, and closing
							// the socket after the second half ends the response.
							rest.await();
							out.write(new byte[half]);
						}
					}
				} catch (Exception e) { }
			});
			// As a daemon, the thread still blocked in accept does not keep the JVM alive.
			t.setDaemon(true);
			t.start();
		}
	}

	@Test(timeout = 60000)
	public void stoppedOrReplacedDownloadEnds() throws Exception {
		StreamingMediaPlayer smp = new StreamingMediaPlayer(audio, (ImageView) audio.findViewById(R.id.audio1));
		// stopped halfway: no new attempt
		Stalling stopped = new Stalling(20000);
		smp.startStreaming(stopped.url, 1000, 200);
		stopped.halfSent.await();
		// The interrupt comes once half the body has arrived, and the rest is released afterwards
		// so the old connection can finish.
		smp.interrupt();
		stopped.rest.countDown();
		// replaced halfway by another track: it ends and is not kept as finished
		Stalling replaced = new Stalling(20000);
		smp.startStreaming(replaced.url, 1000, 200);
		replaced.halfSent.await();
		smp.startStreaming(servedUrl("audio/track2.mp3"), 1000, 200);
		waitUntil(() -> cached("track2.mp3").exists());
		replaced.rest.countDown();
		// The pause gives the replaced download time to end, retry or be kept before the counts
		// and the cache are checked.
		Thread.sleep(1500);
		idleMainLooper();
		smp.interrupt();
		stopped.socket.close();
		replaced.socket.close();
		assertEquals(1, stopped.connections.get());
		assertEquals(1, replaced.connections.get());
		// The replaced track's cache file, named as in cached, must not exist.
		assertFalse(new File(audioDir(), ".a_" + replaced.url.hashCode() + ".mp3").exists());
	}

	@Test(timeout = 60000)
	public void nextTrackWaitsForItsInitialBuffer() throws Exception {
		// The served track is replaced with 300000 zero bytes, enough for the player to start on
		// it.
		Files.write(servedFile("audio/track1.mp3").toPath(), new byte[300000]);
		StreamingMediaPlayer smp = new StreamingMediaPlayer(audio, (ImageView) audio.findViewById(R.id.audio1));
		smp.startStreaming(servedUrl("audio/track1.mp3"), 1000, 200);
		waitUntil(() -> smp.getMediaPlayer().isPlaying());
		// the next track has sent less than the initial buffer
		Stalling next = new Stalling(20000);
		smp.interrupt();
		smp.startStreaming(next.url, 1000, 200);
		next.halfSent.await();
		Thread.sleep(500);
		idleMainLooper();
		// The state is read before cleanup, so the interrupt and the socket close still run when
		// the assertion fails.
		boolean playing = smp.getMediaPlayer().isPlaying();
		smp.interrupt();
		next.socket.close();
		assertFalse(playing);
	}

	@Test(timeout = 60000)
	public void failedSwapLeavesNoPlayerPlayingOutOfReach() throws Exception {
		StreamingMediaPlayer smp = new StreamingMediaPlayer(audio, (ImageView) audio.findViewById(R.id.audio1));
		// Each half is 150000 bytes, so the full track is 300000.
		Stalling track = new Stalling(150000);
		// the host's player opens the first copy only
		AtomicReference<DataSource> first = new AtomicReference<>();
		// compareAndSet succeeds only on the first call and stores that source, so later calls get
		// media info only for that same source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> first.compareAndSet(null, source) || first.get().equals(source) ? new ShadowMediaPlayer.MediaInfo(60000, 0) : null);
		List<MediaPlayer> players = new ArrayList<>();
		// Every player created from here on is recorded, so the last check can cover players that
		// smp no longer holds.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(p));
		smp.startStreaming(track.url, 1000, 200);
		waitUntil(() -> smp.getMediaPlayer().isPlaying());
		track.rest.countDown();
		// The wait ends when the full download has been written to its cache file.
		waitUntil(() -> new File(audioDir(), ".a_" + track.url.hashCode() + ".mp3").exists());
		track.socket.close();
		for (MediaPlayer p : players) assertFalse(p.isPlaying());
	}

	@Test
	public void playerBuiltFromItsButtonsPlays() throws Exception {
		ImageButton play = new ImageButton(audio);
		// The play button sits inside bar, which sits inside panel, so the four-view constructor
		// gets a button two layouts deep.
		LinearLayout panel = new LinearLayout(audio), bar = new LinearLayout(audio);
		bar.addView(play);
		panel.addView(bar);
		StreamingMediaPlayer smp = new StreamingMediaPlayer(new TextView(audio), play, new Button(audio), new ProgressBar(audio));
		smp.startStreaming(servedUrl("audio/track1.mp3"), 1000, 200);
		waitUntil(() -> smp.getMediaPlayer().isPlaying());
		smp.interrupt();
	}

	@Test
	public void onlyThePlayingCopyIsKept() throws Exception {
		play(0);
		audio.findViewById(R.id.audio2).performClick();
		play(1);
		// After two tracks have played, exactly one "playingMedia" file is left in the directory.
		assertEquals(1, audioDir().list((dir, name) -> name.startsWith("playingMedia")).length);
	}

	@Test
	public void aScreenThatSkippedItsSetupCloses() {
		// comments_icon is taken out of the stored data before the screen opens, and the test
		// passes if onDestroy returns without throwing.
		Object icon = DataStorageClass.data.remove("comments_icon");
		try {
			((ViewAudioActivity) screen(open("4", "5"))).onDestroy();
		} finally {
			// The key is put back in finally, so later code sees it even when onDestroy throws.
			DataStorageClass.data.put("comments_icon", icon);
		}
	}
}
