/*
 * Exercises the radio screen shown for tab "4", widget "15", against Robolectric's
 * ShadowMediaPlayer. setUp registers both served tracks with the shadow, keeps each newly created
 * MediaPlayer in player through the create listener, and then shows the screen. tearDown leaves
 * the screen with go_back. assertPlays polls until the latest player is playing the expected URL,
 * which covers the asynchronous prepare and any player the screen creates anew.
 */
package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.widget.Button;
import android.widget.SeekBar;

import com.facebook.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RadioTest extends AppTestSupport {

	ViewRadioActivity radio;
	/**
	 * Always the most recently created player, set by the create listener, so it follows the
	 * screen when it makes a new one.
	 */
	MediaPlayer player;

	@Before
	public void setUp() {
		// the host's player knows the two streams the station names
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url("track1.mp3")), new ShadowMediaPlayer.MediaInfo(600000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url("track2.mp3")), new ShadowMediaPlayer.MediaInfo(600000, 0));
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player = p);
		start();
		radio = (ViewRadioActivity) show("4", "15");
	}

	@After
	public void tearDown() {
		radio.go_back();
	}

	static String url(String track) {
		return servedUrl("audio/" + track);
	}

	/** Waits until the player plays the stream of the track. */
	void assertPlays(String track) {
		// Checking the data source as well means a player still on the old stream after a switch
		// does not pass.
		waitUntil(() -> player.isPlaying() && shadowOf(player).getDataSource().equals(DataSource.toDataSource(url(track))));
	}

	void tap(int id) {
		radio.findViewById(id).performClick();
	}

	@Test
	public void radioShowsThePhotoPlaysStopsAndSetsTheVolume() {
		// The station's photo becomes the container's background bitmap.
		assertTrue(radio.container.getBackground() instanceof BitmapDrawable);
		assertPlays("track1.mp3");
		tap(R.id.radio_play);
		assertFalse(player.isPlaying());
		tap(R.id.radio_play);
		assertPlays("track1.mp3");

		((SeekBar) radio.findViewById(R.id.seek)).setProgress(4);
		AudioManager am = (AudioManager) radio.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(4, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void asxPlaylistIsResolvedToTheStreamItNames() {
		// The stored station holds the stream URLs that the playlists resolve to at indexes 1 and
		// 2, not the playlist files.
		String[] stored = (String[]) DataStorageClass.getData("radio");
		assertEquals(url("track1.mp3"), stored[1]);
		assertEquals(url("track2.mp3"), stored[2]);
	}

	@Test
	public void qualitySwitchChangesStreamAndLabelAndStopPlayKeepsIt() {
		Button quality = (Button) radio.findViewById(R.id.switch_quality);
		tap(R.id.switch_quality);
		assertPlays("track2.mp3");
		// The label names the quality the button would switch to, so while on the low stream it
		// offers high.
		assertEquals("Switch to High Quality Stream", quality.getText().toString());
		tap(R.id.radio_play);
		assertFalse(player.isPlaying());
		tap(R.id.radio_play);
		assertPlays("track2.mp3");

		// switching back while stopped plays again, and the play button then stops it
		tap(R.id.radio_play);
		tap(R.id.switch_quality);
		assertPlays("track1.mp3");
		assertEquals("Switch to Low Quality Stream", quality.getText().toString());
		tap(R.id.radio_play);
		assertFalse(player.isPlaying());
	}

	@Test
	public void stationMissingOnceIsSetUpWhenTheRetryGetsIt() {
		radio.go_back();
		// With caching on, the screen starts from the stored station. An empty array there makes
		// it get the station again, and playback and switching must still work.
		Config.cache_data = true;
		try {
			// the stored station has no stream; the server has one
			DataStorageClass.addData("radio", new String[3]);
			ViewRadioActivity again = (ViewRadioActivity) show("4", "15");
			assertPlays("track1.mp3");
			again.findViewById(R.id.switch_quality).performClick();
			assertPlays("track2.mp3");
		} finally {
			// Reset in finally so a failing check cannot leave caching on for later tests.
			Config.cache_data = false;
		}
	}

	@Test
	public void screenKeepsTheDisplayOnOnlyWhileShown() {
		// The wake lock the screen took when it was shown.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// Pause and resume are called directly so that only those lifecycle steps run.
		Instrumentation host = new Instrumentation();
		host.callActivityOnPause(radio);
		assertFalse(lock.isHeld());
		host.callActivityOnResume(radio);
		assertTrue(lock.isHeld());
	}
}
