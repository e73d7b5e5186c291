/*
 * Plays a video file on a SurfaceView and counts the remaining seconds down on screen. The file
 * path arrives as the "source" Intent extra. onCreate injects the views, and initViews registers
 * the activity as the surface callback. The player is only built in surfaceCreated, once a surface
 * exists, and it is stopped and released in surfaceDestroyed. A Handler reposts MyRunnable every
 * second, and MyRunnable shares the count field with surfaceCreated, which seeds it from the
 * duration. Playback completion, the back key and the back-to-timeline icon each finish the
 * activity, and tapping the surface layout toggles full size.
 */
package com.norlavex.client.ui.activity;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.norlavex.client.R;
import com.norlavex.client.util.FileUtils;

import java.io.IOException;

public class PlayVideoActivity extends Activity implements
		SurfaceHolder.Callback {

	private MediaPlayer mMediaPlayer;
	/**
	 * Width and height, in pixels, of the surface buffer that initViews requests.
	 */
	private static final int MAX_WIDTH = 240;
	private static final int MAX_HEIGHT = 320;
	/**
	 * Intent extra key under which callers put the path of the video to play; initViews reads it.
	 */
	public static final String PLAYVIDEO_SOURCE_KEY = "source";
	private String videoPlayPath;
	@InjectView(R.id.size_text)
	protected TextView videoSizeText;
	@InjectView(R.id.time_text)
	protected TextView videoTimeText;
	@InjectView(R.id.back_to_timeline)
	protected ImageView back_to_timeline;
	@InjectView(R.id.play_surfaceView)
	protected SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private String currentTime = "";
	/**
	 * Cleared when playback completes.
	 */
	boolean isPlaying = true;
	@InjectView(R.id.surface_layout)
	protected RelativeLayout surface_layout;
	@InjectView(R.id.ac_layout)
	protected RelativeLayout ac_layout;
	/**
	 * True while the surface uses ac_layout's layout params; onSurfaceLayoutClick flips it on each
	 * tap.
	 */
	boolean isVideoMaximum = false;
	Handler timeHandler = new Handler();
	MyRunnable myRunnable = new MyRunnable();
	/**
	 * Seconds still to show. surfaceCreated sets it from the duration, and each MyRunnable tick
	 * decrements it.
	 */
	int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕常亮
		setContentView(R.layout.act_play_video);
		// Injection must come before initViews, which reads mSurfaceView.
		ButterKnife.inject(this);
		initViews();
	}

	@OnClick(R.id.surface_layout)
	protected void onSurfaceLayoutClick(RelativeLayout mSurfaceLayout) {
		if (!isVideoMaximum) {
			// Enlarging copies ac_layout's params onto the surface and hides the overlay texts and
			// back icon. The else branch restores surface_layout's params and shows them again.
			mSurfaceView.setLayoutParams(ac_layout.getLayoutParams());
			isVideoMaximum = true;
			videoSizeText.setVisibility(View.INVISIBLE);
			videoTimeText.setVisibility(View.INVISIBLE);
			back_to_timeline.setVisibility(View.GONE);

		} else {
			mSurfaceView.setLayoutParams(surface_layout.getLayoutParams());
			isVideoMaximum = false;
			videoSizeText.setVisibility(View.VISIBLE);
			videoTimeText.setVisibility(View.VISIBLE);
			back_to_timeline.setVisibility(View.VISIBLE);
		}

	}

	@OnClick(R.id.back_to_timeline)
	protected void onBackToTimeLineClick(ImageView img) {
		finish();
	}

	public void initViews() {
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setFixedSize(MAX_WIDTH, MAX_HEIGHT);
		// Push buffers are what older Android versions need for MediaPlayer to draw into the
		// surface; newer versions set this themselves.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Only read once the surface exists, in surfaceCreated.
		videoPlayPath = getIntent().getStringExtra(PLAYVIDEO_SOURCE_KEY);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A fresh player is made on every surface creation; surfaceDestroyed releases the one
		// before.
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.reset();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// If setting the source or preparing fails, the exception is only logged and the method
		// carries on with the same player.
		try {
			mMediaPlayer.setDataSource(videoPlayPath);
			mMediaPlayer.setDisplay(mSurfaceHolder); 
			mMediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String videoTime = FileUtils.getVideoFileTime(mMediaPlayer,
				videoPlayPath);
		String videoSize = FileUtils.getFileSize(videoPlayPath);
		videoTimeText.setText(videoTime);
		videoSizeText.setText(videoSize);
		// getDuration is in milliseconds. A 95500 ms video gives count 95, so the first tick shows
		// "1:35".
		count = mMediaPlayer.getDuration() / 1000;
		try {
			mMediaPlayer.start();
			// Starts the countdown at once; each tick then reposts itself.
			timeHandler.post(myRunnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				isPlaying = false;
				finish();
			}
		});
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Removing the callback ends the repost chain, which would otherwise keep writing to
		// videoTimeText after playback is gone.
		timeHandler.removeCallbacks(myRunnable);
		// stop is only called while playing, but the player is released in every case.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		releaseMediaPlayer();
	}

	/**
	 * Shows the remaining seconds as "M:SS" and then decrements, so 9 shows "0:09". Once count
	 * hits 0 it stays "0:00". Every run reposts itself 1000 ms later.
	 */
	class MyRunnable implements Runnable {

		@Override
		public void run() {
			// Both halves of each expression read count before the post-decrement takes effect. So
			// 60 passes the first test as false (60 % 60 is 0), the second as true, and shows
			// "1:00" before count becomes 59.
			if (count % 60 >= 10) {
				currentTime = (count / 60) + ":" + (count-- % 60);
			} else if (count > 0) {
				currentTime = (count / 60) + ":0" + (count-- % 60);
			} else {
				currentTime = "0:00";
			}
			videoTimeText.setText(currentTime);
			// Reposts even at zero, so "0:00" keeps being written each second until
			// surfaceDestroyed removes the callback.
			timeHandler.postDelayed(myRunnable, 1000);

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity here, without calling the superclass handler for any key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/**
	 * Nulling after release lets later calls skip a player that is already released.
	 */
	public void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

}
