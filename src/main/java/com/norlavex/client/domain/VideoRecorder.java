/*
 * Wraps one Camera and one MediaRecorder to record clips of up to 30 seconds while previewing on a
 * SurfaceView. Callers set the view, then the holder callback, count cameras with initCameraNums,
 * open a camera with initCamera and choose a path with setOutVideoPath before startVideoRecording.
 * changeCamera reopens the next camera and posts a message to SetCameraOrientationHandler, which
 * sets the display rotation and restarts the preview. stopVideoRecording releases both the
 * recorder and the camera.
 */
package com.norlavex.client.domain;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.norlavex.client.util.FileUtils;
import com.norlavex.client.util.Utils;

/**
 * MediaRecorder 录制视频类
 * 
 * 
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class VideoRecorder {

	/** 最大的录制时长 30s */
	private final int maxDurationInMs = 30000;

	/** 视频编码比特率 */
	private final int videoEncodingBitRate = 600000;

	/** 视频帧频率 */
	private final int videoFramesPerSecond = 30;

	/**
	 * mMediaRecorder 多媒体录制对象 camera 相机对象 mSurfaceHolder SurfaceView保存图像的抽象接口
	 * mSurfaceView 播放实时视频流
	 */
	private MediaRecorder mMediaRecorder;

	private Camera camera;

	private SurfaceHolder mSurfaceHolder;

	private String outVideoPath;

	private SurfaceView mSurfaceView;

	private int cameraCurrentId;

	private static final String TAG = "VIDEO_RECORDING";

	/**
	 * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that builds this object, and preview restarts run there.
	 */
	public SetCameraOrientationHandler surfaceHandler = new SetCameraOrientationHandler();

	/**
	 * Set by initCameraNums. changeCamera uses it as the modulus for cycling, so initCameraNums
	 * has to run first.
	 */
	private int cameraNum = 0;
	
	/**
	 * Selects the recording orientation hint: 270 when true, 90 when false.
	 */
	private boolean isForgroundCamera = false;
	
	private final static int SET_DISPLAY_ORIENTATION = 4386;
	
	/**
	 * 设置视频文件的保存路径
	 * 
	 * @return 视频文件路径
	 */
	public String setOutVideoPath() {
		// startVideoRecording passes outVideoPath to setOutputFile, so this must be called before
		// recording.
		outVideoPath = FileUtils.ATTACHMENT_PATH + Utils.getVideoFileName();
		return outVideoPath;
	}

	/***
	 * 传入保存预览的View
	 * 
	 * @param surfaceView
	 */
	public void setSurfaceView(SurfaceView surfaceView) {
		mSurfaceView = surfaceView;
	}

	/***
	 * 预览到SurfaceView
	 * 
	 * @param surfaceHolderCallback
	 */
	public void setSurfaceHolder(SurfaceHolder.Callback surfaceHolderCallback) {
		// Needs setSurfaceView first, since the holder comes from mSurfaceView.
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(surfaceHolderCallback);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * 判断当前设备所装载的Camera的数目
	 * 
	 * @return camera_number
	 */
	public int initCameraNums() {
		try {
			// check whether has camera
			cameraNum = Camera.getNumberOfCameras();
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			// The last back-facing index wins. For example, camera 0 back and camera 1 front
			// leaves cameraCurrentId at 0.
			for (int i = 0; i < cameraNum; i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					cameraCurrentId = i;
				}
			}
		} catch (Error e) {
			e.printStackTrace();
		}
		return cameraNum;
	}

	/**
	 * 初始化摄像机
	 * 
	 * @return 是否支持闪光灯
	 */
	public boolean initCamera() throws Exception {
		// Returns true only when this call opened the camera and it reports a flash mode. A call
		// made while a camera is already open returns false.
		if (camera == null) {
			// 默认打开后置
			camera = Camera.open();
			Camera.Parameters pm = camera.getParameters();
			// 判断当前设备是否有闪光灯的功能
			if (pm.getFlashMode() != null) {
				return true;
			}
		}
		return false;
	}

	/***
	 * 初始化录像机头信息
	 * 
	 * @param record_width
	 * @param record_height
	 * @return
	 * @throws Exception
	 */
	public boolean startVideoRecording(int record_width, int record_height) throws Exception {
		mMediaRecorder = new MediaRecorder();
		// The preview is stopped and the camera unlocked so MediaRecorder can use it. closeCamera
		// locks it again before releasing.
		camera.stopPreview();
		camera.unlock();
		mMediaRecorder.setCamera(camera);
		// 音频源和视频源
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		// 视频输出格式
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		// 音频编码
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		// 视频编码
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		// 音频采样率
		mMediaRecorder.setAudioSamplingRate(8000);
		// 视频编码比特率
		mMediaRecorder.setVideoEncodingBitRate(videoEncodingBitRate);
		// 视频分辨率
		mMediaRecorder.setVideoSize(record_width, record_height);
		// 视频帧频率
		mMediaRecorder.setVideoFrameRate(videoFramesPerSecond);
		// 视频最大录制时间
		mMediaRecorder.setMaxDuration(maxDurationInMs);
		// 视频源输出路径
		mMediaRecorder.setOutputFile(outVideoPath);
		// 处理视频旋转问题
		if(isForgroundCamera)
			mMediaRecorder.setOrientationHint(270);
		else
			mMediaRecorder.setOrientationHint(90);
		// The recorder draws its preview into the same surface the camera preview used.
		mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
		mMediaRecorder.prepare();
		mMediaRecorder.start();
		return true;
	}

	public void stopPreview(){
		if(camera!=null){
			camera.stopPreview();
		}
	}
	/***
	 * 停止录制，并关闭camera
	 */
	public void stopVideoRecording() {
		try {
			// The finally block releases the recorder and the camera even when stop throws, which
			// it can do if no valid data was recorded.
			mMediaRecorder.stop();
		} finally {
			releaseMediaRecorder();
			closeCamera();
		}
	}

	/***
	 * 当有多个摄像头时，可以切换前后摄像头进行视频录制
	 * 
	 * @throws Exception
	 */
	public void changeCamera() throws Exception {

		if (camera != null) {
			closeCamera();
		}
		// Cycles to the next camera index. With 2 cameras, 0 opens 1 and marks it front-facing,
		// and 1 opens 0 and marks it back-facing. Only index 0 counts as the back camera.
		camera = Camera.open((cameraCurrentId + 1) % cameraNum);
		cameraCurrentId = (cameraCurrentId + 1) % cameraNum;
		
		if(cameraCurrentId % cameraNum == 0)
			isForgroundCamera = false;
		else
			isForgroundCamera = true;

		// The preview restarts asynchronously through the handler, not inside this call.
		surfaceHandler.setDisplayOrientation();
	}

	/***
	 * 手电筒功能：闪光灯功能 就是开启后，当前的Camera.Parameters为FLASH_MODE_TORCH,表示点亮闪光灯
	 * 若关闭后为FLASH_MODE_OFF,则关闭
	 * 
	 * @return 返回true，闪光灯开启成功 否则关闭成功
	 */
	public boolean changeLightingState() {
		// When the flash mode is OFF it switches to TORCH and returns true. Any other mode is
		// switched to OFF and returns false, and a camera with no flash mode is left unchanged and
		// returns false.
		Camera.Parameters parameters = camera.getParameters();

		if (parameters.getFlashMode() != null) {
			if (camera.getParameters().getFlashMode()
					.equals(Camera.Parameters.FLASH_MODE_OFF)) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(parameters);
				return true;
			} else {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);
			}
		}
		return false;
	}

	/***
	 * 释放MediaRecord
	 */
	public void releaseMediaRecorder() {
		if (mMediaRecorder != null) {
			// The recorder is reset, released and set to null, so later calls do nothing.
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	/***
	 * 释放Camera
	 */
	public void closeCamera() {
		if (camera != null) {
			camera.stopPreview();
			// Locking takes the camera back from MediaRecorder before it is released.
			camera.lock();
			camera.release();
			camera = null;
		}
	}

	public class SetCameraOrientationHandler extends Handler {

		/**
		 * 设置预览方向并开始预览
		 * 
		 * @param msg
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_DISPLAY_ORIENTATION:
				// Does nothing if the surface or the camera is gone by the time the message
				// arrives.
				if (mSurfaceHolder.getSurface() == null || camera == null) {
					return;
				}
				try {
					// Uses a fixed 90-degree display rotation for every camera.
					camera.setDisplayOrientation(90);
					camera.setPreviewDisplay(mSurfaceHolder);
					camera.startPreview();
				} catch (Throwable t) {
					// Any failure closes the camera, so camera is null for later calls.
					closeCamera();
					t.printStackTrace();
					return;
				}
				break;
			default:
				break;
			}
		}

		public void setDisplayOrientation() {
			Message msg = new Message();
			msg.what = SET_DISPLAY_ORIENTATION;
			this.sendMessage(msg);
		}
	}
}
