/*
 * Runs a press-and-hold voice recorder driven by touches on a control button. ACTION_DOWN shows
 * the dialog, and onAttachedToWindow starts recording to a fresh .amr file and starts a polling
 * thread. Every 200 ms the thread advances the elapsed time, samples the amplitude and posts to a
 * main-thread handler, which redraws the timer, the progress bar and the level. A release, or
 * reaching 60 s, triggers completeRecording. It deletes the file or reports it through
 * OnRecorderListener. onDetachedFromWindow resets the state and the button. setControlButton must
 * be called before the first show.
 */
package com.norlavex.client.dailog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.media.AudioRecorder;
import com.norlavex.client.ui.view.VoiceImageView;
import com.norlavex.client.util.FileUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class KdRecorderDialog extends AlertDialog implements View.OnTouchListener {

	/**
	 * Both values are seconds compared with recodeTime. MIX_TIME also serves as the
	 * showVoiceDialog type for the too-short notice.
	 */
	private final static int MIX_TIME = 1;// 录音的时间小于1s
	private final static int MAX_TIME = 60;// 录音的时间大于60s

	protected TextView txtShowTime;
	protected TextView txtShowDetail;
	protected ImageView imgProgressed;
	protected ImageView imgProgressing;
	protected ImageView dialog_img_error;
	protected ImageView dialog_img_cancel;
	protected ImageView dialog_img; // 正常状态的dialog提示图标
	protected VoiceImageView img_voice_level;
	protected Button btSendMeida;

	/**
	 * RECODE_ED is also the showVoiceDialog type for the release-to-cancel look.
	 */
	public static final int RECORD_PREPARE = 0;
	public static final int RECORD_ING = 1;
	public static final int RECODE_ED = 2;

	/**
	 * mRecorderState, recodeTime and voiceValue are shared between the polling thread and the main
	 * thread.
	 */
	private int mRecorderState = RECORD_PREPARE;// 录音的当前状态
	private float recodeTime = 0.0f;// 录音时长
	private double voiceValue = 0.0;// 音量
	/**
	 * mCancel is set when the finger is released outside the button, and mFinish when it is
	 * released inside. Both are cleared on every attach.
	 */
	private boolean mCancel = false;
	private boolean mFinish = false;
	private String mRecorderPath;
	private String mFileName;
	/**
	 * The path is joined to the file name with no separator, so it must end with one.
	 */
	private String mWorkSpacePath = FileUtils.SDCARD_VOICE_STORE_DIR;
	private OnRecorderListener mListener;
	private AudioRecorder mr;
	private Thread recordThread;
	/**
	 * Stays true while the too-short notice waits its one second. onTouch ignores events during
	 * that time.
	 */
	private boolean bPostDelay = false;

	public void setOnRecorderListener(OnRecorderListener listener) {
		this.mListener = listener;
	}

	public void setControlButton(Button button) {
		btSendMeida = button;
		btSendMeida.setOnTouchListener(this);
	}

	public KdRecorderDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setWindowAnimations(R.style.dialog_bottom);
		window.setGravity(Gravity.CENTER);
		setContentView(R.layout.session_recorder_dialog);
		initLayout();
	}

	protected void initLayout() {
		dialog_img = (ImageView) findViewById(R.id.session_recorder_dialog_img);
		txtShowTime = (TextView) findViewById(R.id.session_recorder_dialog_showTime);
		txtShowDetail = (TextView) findViewById(R.id.session_recorder_dialog_showContent);
		imgProgressed = (ImageView) findViewById(R.id.session_recorder_dialog_showTimed);
		imgProgressing = (ImageView) findViewById(R.id.session_recorder_dialog_showTiming);

		dialog_img_error = (ImageView) findViewById(R.id.session_recorder_dialog_img_error);
		dialog_img_cancel = (ImageView) findViewById(R.id.session_recorder_dialog_img_cancel);
		img_voice_level = (VoiceImageView) findViewById(R.id.session_recorder_dialog_voice_level);
	}

	/**
	 * 设置工作区间的文件夹路径
	 * 
	 * @param spacePath
	 */
	public void setWorkSpacePath(String spacePath) {
		this.mWorkSpacePath = spacePath;
	}

	/**
	 * Sets RECODE_ED even when no recorder is active. This ends the polling loop and makes onTouch
	 * ignore events until onDetachedFromWindow resets the state.
	 */
	public synchronized void stopRecording() {
		if (mr != null) {
			try {
				mr.stop();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mr = null;
		}
		mRecorderState = RECODE_ED;
	}

	/**
	 * Returns false without recording when external storage is not mounted or the parent directory
	 * cannot be created. An exception from the start also sets RECODE_ED.
	 */
	public boolean startRecording(String path) {
		boolean isSuccess = true;
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File dir = (new File(path)).getParentFile();
			if (!dir.exists() && !dir.mkdirs()) {
				return false;
			}
			try {
				mr = new AudioRecorder(path);
				mRecorderState = RECORD_ING;
				mr.start();
			} catch (Exception e) {
				e.printStackTrace();
				mRecorderState = RECODE_ED;
				return isSuccess = false;
			}
			voiceValue = 0.0;
			return isSuccess;
		}
		return isSuccess = false;
	}

	/**
	 * 显示不同种类的提示对话框
	 * 
	 * @param type
	 *            0 录音框 1 录音时间太短 2 取消录音 3 录音中
	 */
	public void showVoiceDialog(int type) {
		// Types 0 and 3 produce the same recording look. MIX_TIME (1) shows the error icon with
		// the time reset to 0, and RECODE_ED (2) shows the cancel icon with red text. Any other
		// value changes nothing.
		if (type == 0) {
			dialog_img_error.setVisibility(View.GONE);
			dialog_img_cancel.setVisibility(View.GONE);
			dialog_img.setVisibility(View.VISIBLE);
			img_voice_level.setVisibility(View.VISIBLE);
			imgProgressing.setVisibility(View.VISIBLE);
			txtShowDetail.setText("手指上划，取消发送");
			txtShowDetail.setTextColor(getContext().getResources().getColor(
					R.color.gray));
		} else if (type == MIX_TIME) {
			dialog_img_error.setVisibility(View.VISIBLE);
			dialog_img_cancel.setVisibility(View.GONE);
			dialog_img.setVisibility(View.GONE);
			img_voice_level.setVisibility(View.GONE);
			txtShowTime.setText("0");
			txtShowDetail.setText("录音时间太短！");
			txtShowDetail.setTextColor(getContext().getResources().getColor(
					R.color.gray));
		} else if (type == RECODE_ED) {
			dialog_img_error.setVisibility(View.GONE);
			dialog_img_cancel.setVisibility(View.VISIBLE);
			dialog_img.setVisibility(View.GONE);
			img_voice_level.setVisibility(View.GONE);
			txtShowDetail.setText("松开手指，取消发送");
			txtShowDetail.setTextColor(getContext().getResources().getColor(
					R.color.red));
		} else if (type == 3) {
			dialog_img_error.setVisibility(View.GONE);
			dialog_img_cancel.setVisibility(View.GONE);
			dialog_img.setVisibility(View.VISIBLE);
			img_voice_level.setVisibility(View.VISIBLE);
			imgProgressing.setVisibility(View.VISIBLE);
			txtShowDetail.setText("手指上划，取消发送");
			txtShowDetail.setTextColor(getContext().getResources().getColor(
					R.color.gray));
		}
	}

	/**
	 * 根据音量更新音量等级显示
	 */
	private void setDialogImage() {
		// Maps the amplitude to a 0–100 level. Values below 200 count as silence, values above
		// 32768 are capped, and values in between scale linearly, e.g. 16384 gives 100 * 16384 /
		// 32768 = 50.
		int voiceRate = 100;
		if (voiceValue < 200.0) {
			voiceRate = 0;
		} else if (voiceValue > 32768.0) {
			voiceRate = 100;
		} else {
			voiceRate = (int) (100 * voiceValue / 32768.0);
		}
		img_voice_level.setPercentage(voiceRate);
	}

	private void startThread() {
		// Each tick adds 0.2 s and posts message 1 to refresh the UI. At MAX_TIME, after about 300
		// ticks, it posts 0 to finish. The loop exits once mRecorderState leaves RECORD_ING.
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				recodeTime = 0.0f;
				while (mRecorderState == RECORD_ING) {
					try {
						Thread.sleep(200);
						recodeTime += 0.2;
						// Under stopRecording's lock, as the main thread stops and drops the recorder there.
						synchronized (KdRecorderDialog.this) {
							if (!mCancel && !mFinish && mr != null)
								voiceValue = mr.getAmplitude();
						}
						imgHandle.sendEmptyMessage(1);
						if (recodeTime >= MAX_TIME) {
							imgHandle.sendEmptyMessage(0);
							break;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		recordThread.start();
	}

	private void stopThread() {
		if (recordThread != null) {
			recordThread.interrupt();
			recordThread = null;
		}
	}

	/**
	 * Runs on the main thread through message 0. It stops the recorder before the thread, so the
	 * loop exits at its state check. Cancelled recordings are deleted and reported as failures at
	 * once. Recordings shorter than MIX_TIME, e.g. 0.6 s, show the notice, and the same happens
	 * 1000 ms later. Any other recording is reported as a success with its path and duration.
	 */
	private void completeRecording() {
		stopRecording();
		stopThread();
		if (mCancel) {
			new File(mRecorderPath).delete();
			dismiss();
			if (mListener != null) {
				mListener.OnRecorderComplete(false, null, null, null, 0.0f);
			}
		} else {
			if (recodeTime < MIX_TIME) {
				showVoiceDialog(MIX_TIME);
				bPostDelay = true;
				imgHandle.postDelayed(new Runnable() {
					@Override
					public void run() {
						new File(mRecorderPath).delete();
						dismiss();
						if (mListener != null) {
							mListener.OnRecorderComplete(false, null, null,
									null, 0.0f);
						}
						bPostDelay = false;
					}
				}, 1000);
			} else {
				dismiss();
				if (mListener != null) {
					mListener.OnRecorderComplete(true, mWorkSpacePath,
							mFileName, mRecorderPath, recodeTime);
				}
			}
		}
	}

	/**
	 * Handler() binds to the looper of the thread that constructs the dialog. Messages from the
	 * polling thread therefore run there: 0 completes the recording, and 1 refreshes the display.
	 */
	private Handler imgHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				completeRecording();
				break;
			case 1:
				txtShowTime.setText((int) recodeTime + "”");

				ViewGroup.LayoutParams lp = imgProgressing.getLayoutParams();
				// The width grows linearly from 20 px at 0 s to the full bar width at 60 s. For
				// example, 30 s with a 220 px bar gives 30 / 60 * 200 + 20 = 120.
				lp.width = (int) (recodeTime / 60f * (imgProgressed.getWidth() - 20)) + 20;
				imgProgressing.setLayoutParams(lp);

				// 录音时间不超过1s时设置进度条背景
				if ((int) recodeTime <= MIX_TIME) {
					imgProgressing
							.setBackgroundResource(R.drawable.dm_progress_blue_normal);
				}
				setDialogImage();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mListener != null) {
			mListener.onRecorderStart();
		}
		btSendMeida.setBackgroundResource(R.drawable.dm_img_voicebg_press);
		btSendMeida.setText("松开结束");
		mCancel = false;
		mFinish = false;
		stopThread();
		stopRecording();
		showVoiceDialog(KdRecorderDialog.RECORD_PREPARE);
		String uuid = UUID.randomUUID().toString();
		mFileName = String.format("%s.amr", uuid);
		mRecorderPath = String.format("%s%s", mWorkSpacePath, mFileName);
		if (startRecording(mRecorderPath)) {
			startThread();
		} else {
			// Zeroing recodeTime sends completeRecording down the too-short path. That path
			// deletes the file and reports failure after the one-second notice.
			recodeTime = 0.0f;
			imgHandle.sendEmptyMessage(0);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A dismissal while recording (back key, window gone) stops and releases the recorder too.
		stopThread();
		stopRecording();
		// This runs after stopRecording has left RECODE_ED, so the next press is accepted again.
		mRecorderState = RECORD_PREPARE;
		btSendMeida.setBackgroundResource(R.drawable.selector_dm_img_voicebg);
		btSendMeida.setText("按住说话");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		NBSEventTrace.onTouchEvent(v, event);
		if (bPostDelay || mRecorderState == RECODE_ED)
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mRecorderState = RECORD_PREPARE;
			show();
			break;
		case MotionEvent.ACTION_MOVE: {
			if (mRecorderState == RECORD_ING) {
				// 不是松开手指时监听手指在屏幕中的位置 实现上滑取消发送
				if (isOutSizeControl(v, event)) {
					showVoiceDialog(RECODE_ED);
				} else {
					showVoiceDialog(3);
				}
			}
			break;
		}
		// Covers ACTION_UP, ACTION_CANCEL and any other action. Releasing outside the button
		// cancels and releasing inside finishes, and both complete through message 0. If recording
		// never started, the dialog just closes.
		default: {
			if (mRecorderState == RECORD_ING) {
				// 松开手指时若手指还在控件内则完成录音，否则取消
				if (isOutSizeControl(v, event)) {
					mCancel = true;
				} else {
					mFinish = true;
					mCancel = false;
				}
				imgHandle.sendEmptyMessage(0);
			} else {
				mCancel = false;
				mFinish = false;
				dismiss();
			}
			break;
		}
		}
		return false;
	}

	/**
	 * 判断手指在屏幕中的位置
	 * 
	 * @param v
	 * @param event
	 * @return
	 */
	public boolean isOutSizeControl(View v, MotionEvent event) {
		return event.getX() < 0 || event.getY() < 0
				|| event.getX() > v.getWidth() || event.getY() > v.getHeight();
	}

	public static interface OnRecorderListener {
		/**
		 * 录音开始
		 */
		void onRecorderStart();

		/**
		 * 录音完成
		 * 
		 * @param isSuccess
		 *            录音是否成功
		 * @param workSpace
		 *            录音文件夹路径
		 * @param fileName
		 *            文件名称
		 * @param filePath
		 *            录音文件详细路径
		 * @param recorderTime
		 *            录音文件时长
		 */
		void OnRecorderComplete(boolean isSuccess, String workSpace,
				String fileName, String filePath, float recorderTime);
	}
}
