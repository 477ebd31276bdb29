package org.norravia.Norravia;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads a track into a temp file in cacheDir while it plays. Each time playback nears the end
 * of what has been handed over, a fresh copy of the growing file goes to a new MediaPlayer.
 */
public class StreamingMediaPlayer {

	private TextView textStreamed;
	private ImageButton playButton;
	private Button streamButton;
	private MediaPlayer mediaPlayer;
	private Activity context;
	private long mediaLengthInKb, mediaLengthInSeconds;
	// for displaying download progress
	private int totalKbRead = 0;
	private ProgressBar progressBar;
	private File downloadingMediaFile, cacheDir;
	// The copy the current player was given; a newer player's copy replaces it on disk.
	private File playingFile;
	private boolean playing = true;
	private ImageView button;
        // = 100k bytes
	private static final int INTIAL_KB_BUFFER = 100;


    /**
     * Built on the constructing thread, so every posted runnable runs there. Construct on the main
     * thread to keep MediaPlayer and view calls on it.
     */
    private final Handler handler = new Handler();

	private boolean isInterrupted = false ;
	/**
	 * Stays 0 until the first player of a track starts from the initial buffer; after that
	 * testMediaBuffer only swaps in longer copies.
	 */
	private int counter = 0 ;
	private String track_url = "" ;
	
	private Thread thread_song = null ;
	private MediaPlayer.OnCompletionListener complete_listener ;
	private MediaPlayer.OnErrorListener error_listener ;
	
	/**
	 * Sets context, button and cacheDir, which the download, listener and interrupt code all use;
	 * the other constructor takes them from its play button through this one.
	 */
	public StreamingMediaPlayer(Activity context , final ImageView button) {
		this.context = context;
		this.button = button ;
		mediaPlayer = new MediaPlayer();
        // Uses external storage when mounted, else the app's internal cache, so downloads always
        // have a directory.
        if ( Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED) ) {
        	cacheDir = new File( Environment.getExternalStorageDirectory() , Config.app_storage+ "/" +  Config.api_key + "/audio" ) ;
        } else {
        	cacheDir = context.getCacheDir() ;
        }
        if(!cacheDir.exists()) {
        	cacheDir.mkdirs();
        }
        
		complete_listener = new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.d( Config.log_dev , "FINISH TRACK - CHANGE ICON BRO") ;
				button.setBackgroundResource(R.drawable.audio_play);
				ViewAudioActivity.can_play = 1;
			}
			
		};
		error_listener = new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				try {
				// Exceptions are swallowed so the icon and visibility reset below still run.
				interrupt();
				} catch (Exception e) { }
				Log.d( Config.log_dev , "FINISH TRACK - CHANGE ICON BRO") ;
				button.setBackgroundResource(R.drawable.audio_play);
				context.findViewById(R.id.margin_audio).setVisibility(View.GONE);
				ViewAudioActivity.can_play = 1;
				// Returning false makes MediaPlayer also call the OnCompletionListener.
				return false;
			}
			
		};
	}
	
    public StreamingMediaPlayer(TextView downloadStatusMessage, ImageButton playButton, Button streamButton, ProgressBar progressBar) {
            this((Activity) playButton.getContext(), playButton);
            this.textStreamed = downloadStatusMessage;
            this.playButton = playButton;
            this.streamButton = streamButton;
            this.progressBar = progressBar;

            mediaPlayer = new MediaPlayer();
complete_listener = new MediaPlayer.OnCompletionListener() {

				@Override
                public void onCompletion(MediaPlayer mp) {
                        Log.d( Config.log_dev , "FINISH TRACK - CHANGE ICON BRO") ;
                        playButton.setBackgroundResource(R.drawable.audio_play);
                        ViewAudioActivity.can_play = 1;
                }
                
        };
        error_listener = new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                        try {
                        interrupt();
                        } catch (Exception e) { }
                        Log.d( Config.log_dev , "FINISH TRACK - CHANGE ICON BRO") ;
                        playButton.setBackgroundResource(R.drawable.audio_play);
                        ((View)playButton.getParent()).setVisibility(View.GONE);
                        ViewAudioActivity.can_play = 1;
                        return false;
                }
                
        };
}

	
	/**
	* Progressively download the media to a temporary location and update the MediaPlayer as new content becomes available.
	*/
   public void startStreaming(final String mediaUrl, long mediaLengthInKb, long mediaLengthInSeconds) throws IOException {
           this.mediaLengthInKb = mediaLengthInKb;
           this.mediaLengthInSeconds = mediaLengthInSeconds;
           // Reset so validateNotInterrupted lets a new download run after an earlier interrupt(),
           // and so the new track starts from its initial buffer.
           playing = true ;
           isInterrupted = false ;
           counter = 0 ;
           
           Log.e( getClass().getName() , "fileUrl=" + mediaUrl);
           if ( thread_song != null ) {
        	   try {
                   thread_song.interrupt();
   				} catch( Exception e ) { }
           }
           Runnable r = new Runnable() {
              public void run() {
                   try {
                           downloadAudioIncrement( Uri.encode(mediaUrl,":/"));
                   } catch (Exception e) {
                           Log.e(getClass().getName(), "Unable to initialize the MediaPlayer for fileUrl=" + mediaUrl, e);
                       try {
                           button.setBackgroundResource(R.drawable.audio_play);
                           context.findViewById(R.id.margin_audio).setVisibility(View.GONE);
                   		} catch (Exception e2) { }
                       return;
                   }
           }
           };
           thread_song = new Thread(r);
           thread_song.start();
   
   }

	/**
	* Download the url stream to a temporary location and then call the setDataSource
	* for that local file
	*/
	public void downloadAudioIncrement(String mediaUrl) throws Exception {

		// A cached .mp3 skips the network; passing 1 tells fireDataFullyLoaded not to copy it into
		// the cache again.
		downloadingMediaFile = Utils.getFileFromCache(context, mediaUrl, Config.app_storage+ "/" +  Config.api_key + "/audio",".mp3");
		
		if ( downloadingMediaFile != null ) {
			fireDataFullyLoaded(1) ;			
		} else {
			int try_time = 0 ;
			// Up to 3 counted attempts; setting try_time to 4 after a complete download ends the
			// loop, and so does interrupting this thread (interrupt() or a newer startStreaming).
			while ( try_time < 3 && !Thread.currentThread().isInterrupted() ) {
	    		// Every attempt counts, a failed connect included, so a dead address ends after 3.
	    		try_time++ ;
	    		try {
	                URL url = new URL(mediaUrl);
	                URLConnection cn = url.openConnection();
	                cn.setConnectTimeout(2000);
	                cn.setReadTimeout(1000);
	                cn.connect();
	                int has_error  = 0 ;
	                long time_now = System.currentTimeMillis();
		            InputStream stream = cn.getInputStream();
	                if (stream == null) {
	                    	Log.e( getClass().getName() , "Unable to create InputStream for mediaUrl:" + mediaUrl);
	                }
		
		            // Each attempt writes a new temp file, so a failed attempt's partial data is
		            // never reused.
		            downloadingMediaFile = File.createTempFile("downloadingMedia", ".dat", cacheDir );
		
		            FileOutputStream out = new FileOutputStream(downloadingMediaFile);
		            byte buf[] = new byte[16384];
		            int totalBytesRead = 0, incrementalBytesRead = 0;
		            Log.d( getClass().getName(),"DOWNLOAD THE MP3 FILE");
		            do {
		            	try {
		                	int numread = stream.read(buf);
		                	// End of stream (-1) or an empty read finishes the download; an interrupted
		                	// thread stops here and publishes nothing.
		                	if (numread <= 0 || Thread.currentThread().isInterrupted()) break;
		
		                	out.write(buf, 0, numread);
		                	totalBytesRead += numread;
		                	incrementalBytesRead += numread;
		                    // Counts 1000-byte kB, e.g. 250,000 bytes gives 250.
		                    totalKbRead = totalBytesRead / 1000;
		                    // Grows the read timeout with elapsed time: 30 s into the download
		                    // gives 31,000 ms.
		                    cn.setReadTimeout(  (int) ( 1000 + ( System.currentTimeMillis() - time_now ) ) );
		
		                	testMediaBuffer();
		                	fireDataLoadUpdate();
		            	} catch ( Exception err ) {
		            		// Any read error ends this attempt without publishing the file, and
		            		// the outer loop retries.
		            		has_error = 1 ;
		            		Log.d( Config.log_dev , "ERROR SMP1 = " + err.toString() ) ;
		            	}
		            } while (validateNotInterrupted() && has_error == 0 );
		
		            stream.close();
		            out.close();
		            // Only an uninterrupted, error-free download is published.
		            if (validateNotInterrupted() && has_error == 0 && !Thread.currentThread().isInterrupted() ) {
		            	Log.e( Config.log_dev, "START FINISH DOWNLOAD");
						// Set before the post so the cache copy is named after this URL.
						track_url  = mediaUrl ;
		                fireDataFullyLoaded(has_error);
						try_time = 4 ;
		            }
	        	} catch ( Exception err ) {
	        		Log.d( Config.log_dev , "ERROR SMP1 = " + err.toString() ) ;
	        	}
			}
		}
	
	}

	/**
	* Returns false, stopping the player, once streaming has been interrupted.
	*/
	private boolean validateNotInterrupted() {
        	// Also stops playback, so an interrupted stream goes silent at the next check.
        	if (isInterrupted) {
	        	if (mediaPlayer != null) {
	        		try { mediaPlayer.stop(); } catch ( Exception e ) { }
	        	}
	        	return false;
        	} else {
        		return true;
        	}
	}

	/**
	* Test whether we need to transfer buffered data to the MediaPlayer.
	* Interacting with MediaPlayer on non-main UI thread can causes crashes to occur.
	*/
	private void testMediaBuffer() {
			Runnable updater = new Runnable() {
			public void run() {
				// The first update at 100 kB or more starts the first player, then counter moves
				// it to the swapping branch.
				if ( counter == 0 ) {
					if ( totalKbRead >= INTIAL_KB_BUFFER ) {
						try {
							counter++;
							startMediaPlayer();
						} catch (Exception e) {
							Log.e(getClass().getName(), "Error copying buffered conent.", e);
						}
					}
				} else {
					// If the queries throw, 0 - 10000 = -10000 is within 1000, so a transfer is
					// forced.
					int media_duration = 0, media_position = 10000 ;
					try
					{
						media_position = mediaPlayer.getCurrentPosition() ;
						media_duration = mediaPlayer.getDuration() ;
                    } catch ( Exception e ) {  }
					// Swap when less than 1 s of the buffered audio is left.
					if ( media_duration - media_position <= 1000 ) {
						transferBufferToMediaPlayer() ;					
					}
				}
				}
			};
        	handler.post(updater);

	}

	/**
	* Transfer buffered data to the MediaPlayer.
	* Interacting with MediaPlayer on non-main UI thread can causes crashes to occur.
	*/
	private void startMediaPlayer() { 
   		try {
	            // Plays a snapshot copy so the player sees a fixed-length file while the download
	            // keeps appending.
	            File bufferedFile = File.createTempFile("playingMedia", ".dat", cacheDir);
	            copyFile(downloadingMediaFile, bufferedFile);
	
	            mediaPlayer = new MediaPlayer();
	            mediaPlayer.setDataSource(bufferedFile.getAbsolutePath());
	            mediaPlayer.prepare();
	            if (playingFile != null) playingFile.delete();
	            playingFile = bufferedFile;
	            mediaPlayer.setOnCompletionListener(complete_listener);
	            mediaPlayer.setOnErrorListener(error_listener);
	            ((View)button.getParent().getParent()).setVisibility(View.VISIBLE);
	            button.setBackgroundResource(R.drawable.audio_pause);
	            fireDataPreloadComplete();
	        }
		catch (IOException e) {
	        	Toast toast = Toast.makeText(context, "Error playing audio file", Toast.LENGTH_SHORT);
	        	toast.show();
	            Log.e(getClass().getName(), "Error initializing the MediaPlaer.", e);
	            return;
	        }
	}

	/**
	* Transfer buffered data to the MediaPlayer.
	* Interacting with MediaPlayer on non-main UI thread can causes crashes to occur.
	*/
	private void transferBufferToMediaPlayer() {
		boolean at_end_of_file = false ;

        try {
                boolean wasPlaying = true ;
            Log.e( Config.log_dev , "CHECKING THE MEDIAPLAYER OBJECT ");
            // Only a playing player is replaced mid-track; otherwise the new copy starts from the
            // beginning.
            if ( mediaPlayer != null && mediaPlayer.isPlaying() ) {
                MediaPlayer mediaPlayer_old = mediaPlayer ;
                try {
                    wasPlaying = mediaPlayer.isPlaying() || playing;
                    mediaPlayer_old = mediaPlayer ;
                } catch ( Exception e ) { }
                File bufferedFile = File.createTempFile("playingMedia" + counter, ".dat", cacheDir);
                copyFile(downloadingMediaFile, bufferedFile);
                // The field takes the new player only once it is prepared, so a failed swap
                // leaves the playing one in place.
                MediaPlayer mediaPlayer_new = new MediaPlayer();
                mediaPlayer_new.setOnCompletionListener(complete_listener);
                mediaPlayer_new.setOnErrorListener(error_listener);
                mediaPlayer_new.setDataSource(bufferedFile.getAbsolutePath());
                mediaPlayer_new.prepare();
                mediaPlayer = mediaPlayer_new;
                try {
                    // An old player within 1 s of its end is continued even if not flagged as
                    // playing.
                    if ( mediaPlayer_old.getDuration() - mediaPlayer_old.getCurrentPosition() <= 1000 ) { at_end_of_file = true ; }
                    if ( wasPlaying || at_end_of_file  ) {
                        // resume the new player just past where the old one was
                        int curPosition = mediaPlayer_old.getCurrentPosition() ;
                        // Example: old at 42,300 ms, new one seeks to 42,800 ms.
                        mediaPlayer.seekTo( curPosition + 500 );
                        mediaPlayer.start();
                    }
                } catch (Exception e) { }
                try {
                    // The old player is stopped only after the new one starts, keeping the gap
                    // short.
                    mediaPlayer_old.stop();
                    mediaPlayer_old.release();
                } catch (Exception e) { }
                if (playingFile != null) playingFile.delete();
                playingFile = bufferedFile;
                ((View)button.getParent().getParent()).setVisibility(View.VISIBLE);
                button.setBackgroundResource(R.drawable.audio_pause);
                ((View)button.getParent()).setVisibility(View.VISIBLE);
            } else {
                File bufferedFile = File.createTempFile("playingMedia" + counter, ".dat", cacheDir);
                copyFile(downloadingMediaFile, bufferedFile);
                Log.e( Config.log_dev, "PLAY THE NEW SONG FROM " + bufferedFile.getAbsolutePath() ) ;
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(complete_listener);
                mediaPlayer.setOnErrorListener(error_listener);
                mediaPlayer.setDataSource(bufferedFile.getAbsolutePath());
                mediaPlayer.prepare();
                mediaPlayer.start();
                if (playingFile != null) playingFile.delete();
                playingFile = bufferedFile;
            }
        } catch (IOException e) {
        } catch (IllegalStateException ex ) {
        } catch (Exception e) {
                Log.e(getClass().getName(), "Error updating to newly loaded content.", e);
                interrupt();
        }
		// Reset whether or not the swap succeeded.
		ViewAudioActivity.can_play = 1 ;
	}

	private void fireDataLoadUpdate() {
   		Runnable updater = new Runnable() {
			public void run() {
			}
		};
        handler.post(updater);
	}

	/**
	* Start playback once the initial buffer has been prepared
	*/
	private void fireDataPreloadComplete() {
		Runnable updater = new Runnable() {
			public void run() {
				// Posted after startMediaPlayer prepared the player, so start() follows prepare().
				mediaPlayer.start();
				startPlayProgressUpdater();
			}
		};
		handler.post(updater);
	}

	/**
	* Store the finished download under its .mp3 cache name and hand it to the player
	*/
	private void fireDataFullyLoaded(final int has_error) {
   		Runnable updater = new Runnable() {
			public void run() {
				// has_error is 0 only for a fresh download; a cache hit already ends in .mp3 and
				// is not copied.
				if ( has_error == 0 ) {
					try {
						if ( !downloadingMediaFile.getAbsolutePath().endsWith(".mp3") ) {
						// keep a copy named after the track url so it is found in the cache later
						Utils.copyFile(downloadingMediaFile, new File( downloadingMediaFile.getParent() + "/" + Config.file_prefix + track_url.hashCode() + ".mp3"));
						}
				} catch ( Exception e ) { }
				}
				((View)button.getParent().getParent()).setVisibility(View.VISIBLE);
				button.setBackgroundResource(R.drawable.audio_pause);
				transferBufferToMediaPlayer();
			}
		};
		handler.post(updater);
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public void startPlayProgressUpdater() {
	}

	/**
	 * Sets isInterrupted so the download loop stops at its next check, and leaves a new unprepared
	 * player so later calls never hit a released one.
	 */
	public void interrupt() {
		if ( thread_song != null ) {
			try {
			thread_song.interrupt();
			} catch( Exception e ) { }
		}
        Log.d( Config.log_dev , "FINISH TRACK - CHANGE ICON BRO") ;
        button.setBackgroundResource(R.drawable.audio_play);
		isInterrupted = true;
		playing = false;
		try { 
			mediaPlayer.stop();
			mediaPlayer.setOnCompletionListener(null);
			mediaPlayer.release();
			mediaPlayer = new MediaPlayer();
		} catch ( Exception e ) { }
		validateNotInterrupted();
	}


	public static void copyFile(File srcFile, File dstFile) throws IOException {
		// Has no effect when dstFile already exists, as with the temp files passed here.
		dstFile.mkdirs();
        InputStream in = new FileInputStream(srcFile);
        OutputStream out = new FileOutputStream(dstFile);
        int DEFAULT_BUFFER_SIZE = 4096;
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        int n = 0;
        while (-1 != (n = in.read(buffer))) {
                out.write(buffer, 0, n);
        }
        in.close();
        out.close();
	}
}
