package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.SeekBar;

import com.facebook.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.meldevo.Norravia.Norravia;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {

	ViewRadioActivity radio;
	MediaPlayer player;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		// the host's player knows the two streams the station names
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url("track1.mp3")), new ShadowMediaPlayer.MediaInfo(600000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url("track2.mp3")), new ShadowMediaPlayer.MediaInfo(600000, 0));
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player = p);
		AppTestSupport.waitForNextActivity(Robolectric.buildActivity(Norravia.class).setup().get());
		radio = (ViewRadioActivity) AppTestSupport.screen(AppTestSupport.open("4", "15"));
		AppTestSupport.settle();
	}

	@After
	public void tearDown() {
		radio.go_back();
		AppTestSupport.stopServer();
	}

	static String url(String track) {
		return "http://localhost:" + AppTestSupport.server.getPort() + "/files/" + Config.api_key + "/audio/" + track;
	}

	boolean plays(String track) {
		AppTestSupport.settle();
		return player.isPlaying() && shadowOf(player).getDataSource().equals(DataSource.toDataSource(url(track)));
	}

	void tap(int id) {
		radio.findViewById(id).performClick();
	}

	@Test
	public void radioShowsThePhotoPlaysStopsAndSetsTheVolume() {
		assertTrue(radio.container.getBackground() instanceof BitmapDrawable);
		assertTrue(plays("track1.mp3"));
		tap(R.id.radio_play);
		assertFalse(player.isPlaying());
		tap(R.id.radio_play);
		assertTrue(plays("track1.mp3"));

		((SeekBar) radio.findViewById(R.id.seek)).setProgress(4);
		AudioManager am = (AudioManager) radio.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(4, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void asxPlaylistIsResolvedToTheStreamItNames() {
		String[] stored = (String[]) DataStorageClass.getData("radio");
		assertEquals(url("track1.mp3"), stored[1]);
		assertEquals(url("track2.mp3"), stored[2]);
	}

	@Test
	public void qualitySwitchChangesStreamAndLabelAndStopPlayKeepsIt() {
		Button quality = (Button) radio.findViewById(R.id.switch_quality);
		tap(R.id.switch_quality);
		assertTrue(plays("track2.mp3"));
		assertEquals("Switch to High Quality Stream", quality.getText().toString());
		tap(R.id.radio_play);
		assertFalse(player.isPlaying());
		tap(R.id.radio_play);
		assertTrue(plays("track2.mp3"));

		// switching back while stopped plays again, and the play button then stops it
		tap(R.id.radio_play);
		tap(R.id.switch_quality);
		assertTrue(plays("track1.mp3"));
		assertEquals("Switch to Low Quality Stream", quality.getText().toString());
		tap(R.id.radio_play);
		assertFalse(player.isPlaying());
	}
}
