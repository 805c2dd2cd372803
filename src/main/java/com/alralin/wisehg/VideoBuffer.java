/*
 * Plays a media URL passed by Intent in a Vitamio VideoView with custom top and bottom control
 * bars, a volume panel, seek buttons and a battery icon. onCreate reads the extras (dataInit),
 * binds the views (viewInit), registers this activity as the player's listeners and starts three
 * background threads. The threads only post message codes to the main-thread handler: 300 about
 * every 300 ms to refresh the seek bar and time, 200 when MenuColseCount reaches 5 to hide the
 * bars, and 400 when volumeColseCount reaches 2 to hide the volume panel. User actions reset those
 * counters to 0, which restarts the countdowns, and isEXIT set in onDestroy ends all three loops.
 * The battery receiver is registered in onResume and unregistered in onPause.
 */
package com.alralin.wisehg;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alralin.tools.Alralin_CodeChange;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnErrorListener;
import io.vov.vitamio.MediaPlayer.OnInfoListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.widget.VideoView;

/**
 * The activity is itself the info, buffering, prepared, completion and error listener; onCreate
 * registers it for all five on mVideoView.
 */
public class VideoBuffer extends Activity implements OnInfoListener,
		OnBufferingUpdateListener, OnPreparedListener, OnCompletionListener,
		OnErrorListener {

	private VideoView mVideoView;
	private ImageButton ig_btn_changpin;
	private ImageButton ig_btn_volume;
	private ImageButton ig_btn_play;
	private ImageButton ig_btn_pre;
	private ImageButton ig_btn_next;
	private RelativeLayout rela_top;
	private RelativeLayout rela_bottom;
	private RelativeLayout rela_volume;
	private LinearLayout liner_video_buffur;
	private TextView downloadRateView, tv_buffurPro, tv_title;
	private SeekBar seekBar;
	private SeekBar seekBar_volume;
	private TextView tv_allTime, tv_currentTime;
	private TextView text_pre;
	private Context context = this;
	/**
	 * isEXIT is polled by the three background loops; isStart records that a buffering start
	 * paused playback, so the buffering end resumes it.
	 */
	private boolean isEXIT, isStart;
	/**
	 * Seconds since the control bars were last touched: CloseMenu adds 1 each second, user actions
	 * reset it to 0, and reaching 5 hides the bars.
	 */
	private int MenuColseCount;
	/**
	 * Same countdown for the volume panel, which is hidden when this reaches 2.
	 */
	private int volumeColseCount;
	private String path = "";
	/**
	 * Layout mode 0 to 3, cycled by changeLayout and passed to setVideoLayout.
	 */
	private int mVideoLayout = 0;
	/**
	 * Volume on a 0 to 10 scale; the player gets volume / 10f on both channels, so 5 gives 0.5.
	 */
	private int volume = 5;
	/**
	 * Position saved in onPause and restored in onResume; 0 means there is nothing to restore.
	 */
	private long mPosition = 0;
	private Uri uri;
	private BatteryReceiver batteryReceiver;
	private ImageView iv_battery;
	/**
	 * Step for the previous and next buttons, in seek bar units, which match player positions
	 * because message 300 copies getCurrentPosition into the progress.
	 */
	private int seekSpeed = 15000;
	/**
	 * Passed to setBufferSize in onPrepared; dataInit sets it to 0 or 128.
	 */
	private int bufferSize = 128;

	// 主函数及初始化函数
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Returning here skips setContentView, so every view field stays null; onDestroy checks
		// mVideoView for this reason.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		setContentView(R.layout.videobuffer);
		dataInit();
		viewInit();
		// With no path the activity finishes before any listener or thread is set up.
		if (path == null || path.length() == 0) {
			Toast.makeText(context, "必须设置媒体文件的URL才能播放！", Toast.LENGTH_LONG)
					.show();
			VideoBuffer.this.finish();
		} else {
			uri = Uri.parse(path);
			mVideoView.setVideoURI(uri);
			mVideoView.setMediaController(null);
			mVideoView.requestFocus();
			mVideoView.setVideoQuality(-16);
			mVideoView.setVolume(volume / 10f, volume / 10f);
			mVideoView.setOnInfoListener(this);
			mVideoView.setOnBufferingUpdateListener(this);
			mVideoView.setOnPreparedListener(this);
			mVideoView.setOnCompletionListener(this);
			mVideoView.setOnErrorListener(this);
			mVideoView.setOnTouchListener(on_touch);
			// Ties the activity to the music stream, the same stream that onKeyDown adjusts.
			VideoBuffer.this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			// The threads never touch views; they change counters and send messages that the
			// handler handles on the main thread.
			CloseMenu closeMenu = new CloseMenu();
			closeMenu.start();
			CloseVolume CV = new CloseVolume();
			CV.start();
			PlayCurrent playcurrent = new PlayCurrent();
			playcurrent.start();
		}
	}

	// 初始化数据
	public void dataInit() {
		// May be null when the extra is absent, which onCreate treats like an empty path.
		path = this.getIntent().getStringExtra("path");
		boolean buffersize = this.getIntent().getBooleanExtra("buffersize",
				false);
		// A true "buffersize" extra selects 0, while a false or missing extra selects 128.
		if (buffersize) {
			bufferSize = 0;
		} else {
			bufferSize = 128;
		}
	}

	// 初始化View控件
	public void viewInit() {
		text_pre = (TextView) findViewById(R.id.video_cotent_pre);
		mVideoView = (VideoView) findViewById(R.id.buffer);
		downloadRateView = (TextView) findViewById(R.id.download_rate);
		rela_top = (RelativeLayout) findViewById(R.id.videoControll_top);
		rela_bottom = (RelativeLayout) findViewById(R.id.videoControll_bottom);
		rela_volume = (RelativeLayout) findViewById(R.id.video_volume_layout);
		tv_title = (TextView) findViewById(R.id.videotitle);
		tv_title.setText(this.getIntent().getStringExtra("title"));
		tv_buffurPro = (TextView) findViewById(R.id.video_buffur_text);
		iv_battery = (ImageView) findViewById(R.id.vedio_batteryinfo);
		seekBar = (SeekBar) findViewById(R.id.video_seekBar1);
		seekBar.setOnSeekBarChangeListener(on_seekBar1);
		seekBar_volume = (SeekBar) findViewById(R.id.video_seekBar2);
		seekBar_volume.setOnSeekBarChangeListener(on_seekBar2);
		// A maximum of 10 makes the progress equal the 0 to 10 volume value.
		seekBar_volume.setMax(10);
		seekBar_volume.setProgress(volume);
		tv_allTime = (TextView) findViewById(R.id.video_alltime);
		tv_currentTime = (TextView) findViewById(R.id.video_curtime);
		ig_btn_changpin = (ImageButton) findViewById(R.id.video_btn_changepin);
		ig_btn_changpin.setOnClickListener(on_Click);
		ig_btn_volume = (ImageButton) findViewById(R.id.video_btn_changevolume);
		ig_btn_volume.setOnClickListener(on_Click);
		ig_btn_play = (ImageButton) findViewById(R.id.video_btn_play);
		ig_btn_play.setOnClickListener(on_Click);
		ig_btn_pre = (ImageButton) findViewById(R.id.video_btn_pre);
		ig_btn_pre.setOnClickListener(on_Click);
		ig_btn_next = (ImageButton) findViewById(R.id.video_btn_next);
		ig_btn_next.setOnClickListener(on_Click);
		liner_video_buffur = (LinearLayout) findViewById(R.id.video_buffur_layout);
	}

	@Override
	protected void onPause() {
		// The position is saved before pausing so that onResume can seek back to it.
		mPosition = mVideoView.getCurrentPosition();
		mVideoView.pause();
		// Pairs with the registration done in broadcastInit from onResume.
		unregisterReceiver(batteryReceiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The saved position is cleared after the seek, so it is applied only once.
		if (mPosition > 0) {
			mVideoView.seekTo(mPosition);
			mPosition = 0;
		}
		// onResume also runs after onCreate, so this is where playback first starts.
		mVideoView.start();
		// Each resume creates a new receiver and stores it in the field that onPause unregisters.
		broadcastInit();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// No video view exists when onCreate returned early for the Vitamio libraries.
		if (mVideoView != null)
			mVideoView.stopPlayback();
		// The loops see this after their current sleep and then stop.
		isEXIT = true;
	}

	// 显示或隐藏上下控制栏
	public void relaShowOrGone() {
		// When hiding, the bars are set to GONE only when the top exit animation ends, so they
		// stay visible while it plays.
		if (rela_top.getVisibility() == View.VISIBLE) {
			AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation(
					context, R.anim.top_exit_anim);
			set.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					rela_top.setVisibility(View.GONE);
					rela_bottom.setVisibility(View.GONE);
				}
			});
			rela_top.startAnimation(set);
			rela_bottom.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.bottom_exit_anim));
		} else {
			// Showing the bars restarts the 5-second auto-hide countdown from zero.
			MenuColseCount = 0;
			AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation(
					context, R.anim.top_push_anim);
			rela_top.setVisibility(View.VISIBLE);
			rela_bottom.setVisibility(View.VISIBLE);
			set.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			rela_top.startAnimation(set);
			rela_bottom.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.bottom_push_anim));
		}
	}

	// 监听进度条是否发生变化
	public OnSeekBarChangeListener on_seekBar1 = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The seek is applied only when the drag ends; progress is a player position because
			// onPrepared sets the maximum to the duration.
			mVideoView.seekTo(seekBar.getProgress());
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Restarts the auto-hide countdown when a drag begins.
			MenuColseCount = 0;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}
	};

	// 监听音量条滑动状态
	public OnSeekBarChangeListener on_seekBar2 = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The volume is applied on release, and the button icon switches to the minimum image
			// only at 0.
			volume = seekBar.getProgress();
			mVideoView.setVolume(volume / 10f, volume / 10f);
			if (volume == 0) {
				ig_btn_volume.setBackgroundResource(R.drawable.video_volme_min);
			} else {
				ig_btn_volume.setBackgroundResource(R.drawable.video_volme_max);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			volumeColseCount = 0;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}
	};

	// 监听点击事件
	public OnClickListener on_Click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.video_btn_changepin:
				changeLayout(ig_btn_changpin);
				break;
			case R.id.video_btn_play:
				// Pauses when playing; starts only when neither playing nor buffering, so a tap
				// during buffering changes nothing.
				if (mVideoView.isPlaying()) {
					mVideoView.pause();
					ig_btn_play
							.setBackgroundResource(R.drawable.video_play);
				} else if (!mVideoView.isPlaying() && !mVideoView.isBuffering()) {
					mVideoView.start();
					ig_btn_play
							.setBackgroundResource(R.drawable.video_pause);
				}
				break;
			case R.id.video_btn_pre:
				// For example, a progress of 20000 becomes 5000; SeekBar.setProgress clamps values
				// below 0 to 0.
				int seekindex = seekBar.getProgress() - seekSpeed;
				mVideoView.seekTo(seekindex);
				seekBar.setProgress(seekindex);
				break;
			case R.id.video_btn_next:
				// For example, 20000 becomes 35000; setProgress clamps it to the maximum set from
				// the duration.
				int seekNext = seekBar.getProgress() + seekSpeed;
				mVideoView.seekTo(seekNext);
				seekBar.setProgress(seekNext);
				break;
			case R.id.video_btn_changevolume:
				// Shows the volume panel and restarts its 2-second hide countdown.
				rela_volume.setVisibility(View.VISIBLE);
				volumeColseCount = 0;
				break;
			}
			// Any click on these buttons restarts the menu's auto-hide countdown.
			MenuColseCount = 0;
		}
	};

	/**
	 * Counts seconds and sends 200 each time the counter reaches 5, then resets it; the handler
	 * ignores 200 when the bars are already hidden.
	 */
	class CloseMenu extends Thread {
		@Override
		public void run() {
			super.run();
			while (!isEXIT) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				MenuColseCount += 1;
				// An equality test works because the counter is reset to 0 both here and on each
				// user action.
				if (MenuColseCount == 5) {
					handler.sendEmptyMessage(200);
					MenuColseCount = 0;
				}
			}
		}
	}

	/**
	 * Sends 400 once volumeColseCount reaches 2, about two seconds after the last reset.
	 */
	class CloseVolume extends Thread {
		@Override
		public void run() {
			super.run();
			while (!isEXIT) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				volumeColseCount += 1;
				if (volumeColseCount == 2) {
					handler.sendEmptyMessage(400);
					volumeColseCount = 0;
				}
			}
		}
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs where views
	 * may be changed.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				// Runs the same exit animation as relaShowOrGone, but only while the bars are not
				// already GONE.
				if (rela_top.getVisibility() != View.GONE) {
					AnimationSet set = (AnimationSet) AnimationUtils
							.loadAnimation(context, R.anim.top_exit_anim);
					set.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							rela_top.setVisibility(View.GONE);
							rela_bottom.setVisibility(View.GONE);
						}
					});
					rela_top.startAnimation(set);
					rela_bottom.startAnimation(AnimationUtils.loadAnimation(
							context, R.anim.bottom_exit_anim));
				}
				break;
			case 300:
				// Keeps the seek bar and the current-time text, formatted by
				// Alralin_CodeChange.ChangSTimeS, in step with playback.
				seekBar.setProgress((int) mVideoView.getCurrentPosition());
				tv_currentTime.setText(Alralin_CodeChange.ChangSTimeS(String
						.valueOf(mVideoView.getCurrentPosition())));
				break;
			case 400:
				rela_volume.setVisibility(View.GONE);
				break;

			}
		}
	};

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		// 开始缓冲
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			// Playback is paused only if it was running, and isStart notes this so that
			// BUFFERING_END restarts it.
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				isStart = true;
			}
			liner_video_buffur.setVisibility(View.VISIBLE);
			break;
		// 结束缓冲
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			if (isStart) {
				mVideoView.start();
			}
			liner_video_buffur.setVisibility(View.GONE);
			break;
		// 网速
		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
			// extra is shown as the rate followed by "kb/s".
			downloadRateView.setText(extra + "kb/s" + "  ");
			break;
		}
		// Every info code is reported as handled.
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		tv_buffurPro.setText(percent + "%");
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.setPlaybackSpeed(1.0f);
		// The buffer size chosen in dataInit takes effect only once the media is prepared.
		mVideoView.setBufferSize(bufferSize);
		text_pre.setVisibility(View.GONE);
		// Setting the seek bar maximum to the duration makes seek bar progress and seekTo use the
		// same units.
		seekBar.setMax((int) mVideoView.getDuration());
		tv_allTime.setText(Alralin_CodeChange.ChangSTimeS(String
				.valueOf(mVideoView.getDuration())));
		liner_video_buffur.setVisibility(View.VISIBLE);
		// After 5 seconds relaShowOrGone toggles the bars, so the outcome depends on whether they
		// are visible at that moment.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				relaShowOrGone();
			}
		}, 5000);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Playback stops and the activity closes when the media ends.
		mVideoView.stopPlayback();
		VideoBuffer.this.finish();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Toast.makeText(context, "视频打开失败！", Toast.LENGTH_SHORT).show();
		// Returns false, leaving the error unhandled by this listener after the toast.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches on the activity itself are consumed and nothing is done with them.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:

			break;
		}

		return true;

	}

	public OnTouchListener on_touch = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only touches above the bottom 110 pixels of the display toggle the bars; with a
			// height of 1080, y must be below 970.
			boolean touchPoint = event.getY() < VideoBuffer.this.getResources()
					.getDisplayMetrics().heightPixels - 110;
			if (touchPoint) {
				relaShowOrGone();
			}
			// Returning false leaves the event to the VideoView's own handling.
			return false;
		}
	};

	public void changeLayout(View view) {
		// Cycles through the modes 1, 2, 3, 0; for example, mode 3 increments to 4 and wraps to 0.
		mVideoLayout++;
		if (mVideoLayout == 4) {
			mVideoLayout = 0;
		}
		switch (mVideoLayout) {
		case 0:
			mVideoLayout = 0;
			view.setBackgroundResource(R.drawable.mediacontroller_sreen_size_100);
			break;
		case 1:
			mVideoLayout = 1;
			view.setBackgroundResource(R.drawable.mediacontroller_screen_fit);
			break;
		case 2:
			mVideoLayout = 2;
			view.setBackgroundResource(R.drawable.mediacontroller_screen_size);
			break;
		case 3:
			mVideoLayout = 3;
			view.setBackgroundResource(R.drawable.mediacontroller_sreen_size_crop);
			break;
		default:
			break;
		}
		// The button's icon and the video layout both follow the new mode.
		mVideoView.setVideoLayout(mVideoLayout, 0);
	}

	/**
	 * Volume keys change both this player's 0 to 10 volume and the system music stream by one
	 * step, show the panel and sync seekBar_volume; Back stops playback and finishes the activity
	 * with a custom transition.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// The volume is clamped to 10, so a press at 10 leaves it at 10 but still raises the
			// system stream.
			if (volume < 10) {
				volume += 1;
			}
			if (volume > 0) {
				ig_btn_volume.setBackgroundResource(R.drawable.video_volme_max);
			}
			rela_volume.setVisibility(View.VISIBLE);
			volumeColseCount = 0;
			mVideoView.setVolume(volume / 10f, volume / 10f);
			Log.i("当前音量:", volume / 10f + "" + volume / 10f);
			seekBar_volume.setProgress(volume);
			AudioManager am1 = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			am1.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// The volume is clamped to 0, and the icon switches to the minimum image only at 0.
			if (volume > 0) {
				volume -= 1;
			}
			if (volume == 0) {
				ig_btn_volume.setBackgroundResource(R.drawable.video_volme_min);
			}
			rela_volume.setVisibility(View.VISIBLE);
			volumeColseCount = 0;
			mVideoView.setVolume(volume / 10f, volume / 10f);
			Log.i("当前音量:", volume / 10f + "" + volume / 10f);
			seekBar_volume.setProgress(volume);
			AudioManager am2 = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			am2.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
			break;
		case KeyEvent.KEYCODE_BACK:
			mVideoView.stopPlayback();
			VideoBuffer.this.finish();
			overridePendingTransition(R.anim.activityanim3,
					R.anim.activityanim4);
			break;

		}
		// Every key, including those not handled above, is reported as consumed.
		return true;
	}

	/**
	 * Requests a seek bar and time refresh after each 300 ms sleep until isEXIT is set.
	 */
	class PlayCurrent extends Thread {
		@Override
		public void run() {
			super.run();
			while (!isEXIT) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(300);
			}
		}
	}

	// 接收电量变化广播的类
	class BatteryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// Missing extras default to a level of 0 and a scale of 100; for example, a level
				// of 45 on a scale of 50 gives 4500 / 50 = 90 percent, which maps to battery_5.
				int level = intent.getIntExtra("level", 0);
				// 电池最大的值
				int scale = intent.getIntExtra("scale", 100);
				iv_battery.setBackgroundResource(getbattery((level * 100)
						/ scale));
			}
		}
	}

	public void broadcastInit() { // 注册电量变化的广播
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		batteryReceiver = new BatteryReceiver();
		registerReceiver(batteryReceiver, intentFilter);
	}

	/**
	 * Maps a percentage to an icon: 80 to 100 gives 5, 60 to 79 gives 4, 40 to 59 gives 3, 20 to
	 * 39 gives 2, 10 to 19 gives 1, below 10 gives 0, and anything above 100 falls back to 5.
	 */
	public int getbattery(int num) {
		int picSrc;
		if (num <= 100 && num >= 80) {
			picSrc = R.drawable.battery_5;
		} else if (num < 80 && num >= 60) {
			picSrc = R.drawable.battery_4;
		} else if (num < 60 && num >= 40) {
			picSrc = R.drawable.battery_3;
		} else if (num < 40 && num >= 20) {
			picSrc = R.drawable.battery_2;
		} else if (num < 20 && num >= 10) {
			picSrc = R.drawable.battery_1;
		} else if (num < 10) {
			picSrc = R.drawable.battery_0;
		} else {
			picSrc = R.drawable.battery_5;
		}
		return picSrc;
	}
}
