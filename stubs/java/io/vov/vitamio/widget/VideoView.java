/* Stand-in for the Vitamio video view: lets the app's code run; nothing is decoded or drawn. It keeps the
 * uri it is given, reports prepared on the main looper after setVideoURI, and follows start, pause, seek and
 * stop. */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnErrorListener;
import io.vov.vitamio.MediaPlayer.OnInfoListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;

/**
 * Playback position does not advance while playing: getCurrentPosition gives only the last seekTo
 * value (0 before any seek), unlike Vitamio's VideoView, whose position moves with the playing
 * media.
 */
public class VideoView extends View {
	private MediaPlayer mediaPlayer = new MediaPlayer();
	private Uri uri;
	private boolean playing;
	private long position;
	private OnPreparedListener onPreparedListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoURI(Uri uri) {
		this.uri = uri;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(mediaPlayer);
				}
			}
		});
	}

	public Uri getVideoURI() {
		return uri;
	}

	public void setMediaController(MediaController controller) {
	}

	public void setVideoQuality(int quality) {
	}

	public void setBufferSize(int bufferSize) {
	}

	public void setVideoLayout(int layout, float aspectRatio) {
	}

	public void setVolume(float leftVolume, float rightVolume) {
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		onPreparedListener = l;
	}

	public void setOnInfoListener(OnInfoListener l) {
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
	}

	public void setOnCompletionListener(OnCompletionListener l) {
	}

	public void setOnErrorListener(OnErrorListener l) {
	}

	public void start() {
		playing = true;
	}

	public void pause() {
		playing = false;
	}

	public void stopPlayback() {
		playing = false;
	}

	public boolean isPlaying() {
		return playing;
	}

	public boolean isBuffering() {
		return false;
	}

	public void seekTo(long msec) {
		position = msec;
	}

	public long getCurrentPosition() {
		return position;
	}

	/**
	 * Always 0 here, even after the prepared callback, where Vitamio's VideoView reports the
	 * loaded media's length in milliseconds.
	 */
	public long getDuration() {
		return 0;
	}
}
