package org.norravia.Norravia;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.IOException;

/**
 * Plays a radio stream. The MediaPlayer reads the stream's URL itself and prepares it in the
 * background, so the calling thread never waits on the network. Build it on the main thread: the
 * player's callbacks, which show and hide the loader, run there.
 */
public class RadioStreamingClass3 {

	private Context context;
	private MediaPlayer mediaPlayer;
	private ProgressBar loader;
	// True from startStreaming until the stream plays, fails or is interrupted.
	private boolean buffering = false;
	// True once the stream is prepared, until it is interrupted.
	private boolean prepared = false;

	/**
	 * ViewRadioActivity passes null as button; it is not used.
	 */
	public RadioStreamingClass3(Context context, ImageView button) {
		this.context = context;
		mediaPlayer = new MediaPlayer();
	}

	/**
	 * Starts playing url, dropping whatever the player held before. A live stream has no length,
	 * so mediaLengthInKb and mediaLengthInSeconds are not used.
	 */
	public void startStreaming(String url, long mediaLengthInKb, long mediaLengthInSeconds) throws IOException {
		buffering = false;
		prepared = false;
		mediaPlayer.reset();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// An interrupted stream does not start when its preparation ends.
				if (!buffering) {
					return;
				}
				buffering = false;
				prepared = true;
				mp.start();
				if (loader != null) {
					loader.setVisibility(View.INVISIBLE);
				}
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.d(Config.log_dev, "Radio stream error " + what + " " + extra);
				buffering = false;
				prepared = false;
				if (loader != null) {
					loader.setVisibility(View.INVISIBLE);
				}
				// Handled here, so no completion follows.
				return true;
			}
		});
		mediaPlayer.setDataSource(context, Uri.parse(url));
		buffering = true;
		if (loader != null) {
			loader.setVisibility(View.VISIBLE);
		}
		mediaPlayer.prepareAsync();
	}

	/**
	 * The spinner shown while the stream buffers.
	 */
	public void setLoader(ProgressBar loader) {
		this.loader = loader;
		if (buffering && loader != null) {
			loader.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stops the stream. The player stays usable: stopping it again is allowed, and startStreaming
	 * plays again.
	 */
	public void interrupt() {
		try {
			if (prepared) {
				mediaPlayer.stop();
			} else {
				mediaPlayer.reset();
			}
		} catch (IllegalStateException e) {
			Log.d(Config.log_dev, "Radio interrupt " + e.toString());
		}
		buffering = false;
		prepared = false;
		if (loader != null) {
			loader.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Never null.
	 */
	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}
}
