/*
 * Shows a camera preview on a SurfaceView, takes JPEG photos into the public camera folder,
 * records video of up to 30 seconds with MediaRecorder, and switches the torch on and off, all
 * through one Camera held in the camera field. The caller sets the view, holder and video path,
 * calls initCameraNums, then opens a camera through initCamera or a change2 method. Preview setup
 * is posted to SetCameraOrientationHandler, which reads shared fields: camera, mSurfaceHolder,
 * outputOrientation, isForegroundCamera and the cached size arrays. An OrientationEventListener
 * keeps outputOrientation current for photo rotation and the video hint. Recording hands the
 * camera to MediaRecorder, and stopVideoRecording releases the recorder, then the camera, then the
 * listener.
 */
package com.norlavex.client.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.data.MultiMediaType;
import com.norlavex.client.image.ImageUtils;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.TaskManager.TaskRunnable;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.FileUtils;
import com.norlavex.client.util.Utils;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 封装相机预览、拍照与视频录制。
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class VideoRecorder {

    /**
     * Configures and starts the preview on the looper of the thread that built this VideoRecorder,
     * because the handler is created with the no-argument constructor in a field initializer.
     */
    public class SetCameraOrientationHandler extends Handler {


        /**
         * Only posts a message, so callers return before any camera setup happens; the real work
         * runs later in handleMessage.
         */
        public void setDisplayOrientation(int surfaceViewWidth) {
            Message msg = new Message();
            msg.what = SET_DISPLAY_ORIENTATION;
            msg.obj = surfaceViewWidth;
            sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_DISPLAY_ORIENTATION:
                    // Both a surface and an open camera are needed to attach the preview; if
                    // either is missing, the request is dropped and not retried.
                    if (mSurfaceHolder.getSurface() == null) {
                        break;
                    }
                    if (camera == null) {
                        break;
                    }
                    Camera.Parameters myParam;
                    try {
                        // A failure reading parameters abandons setup and also turns off the
                        // orientation listener.
                        myParam = getCameraParameters();
                    } catch (Exception e) {
                        disableOrientationListener();
                        break;
                    }
                    myParam.setPictureFormat(ImageFormat.JPEG);
                    // outputOrientation starts at 90 and is updated by the orientation listener;
                    // it sets the rotation for pictures delivered to the JPEG callback.
                    myParam.setRotation(outputOrientation);
                    // Focus mode is set only when isForegroundCamera is false; continuous-video
                    // focus is preferred, then auto, and otherwise the current mode is kept.
                    if (!isForegroundCamera) {
                        List<String> focusModes = myParam.getSupportedFocusModes();
                        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                            myParam.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                            myParam.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        }
                    }
                    try {
                        // Both calls fill cached size arrays on first use; any failure skips
                        // setParameters and leaves the preview unstarted.
                        getBestPreviewSize();
                        getCameraPictureSize();
                    } catch (Exception ex) {
                        break;
                    }
                    // Separate caches per isForegroundCamera value let each camera group use the
                    // sizes computed for it.
                    if (isForegroundCamera) {
                        myParam.setPictureSize(bestForPictureSize[0], bestForPictureSize[1]);
                        myParam.setPreviewSize(bestForPreviewSize[0], bestForPreviewSize[1]);
                    } else {
                        myParam.setPictureSize(bestPictureSize[0], bestPictureSize[1]);
                        myParam.setPreviewSize(bestPreviewSize[0], bestPreviewSize[1]);
                    }
                    camera.setParameters(myParam);

                    try {
                        // The display rotation is fixed at 90 degrees whatever outputOrientation
                        // is, which only affects captured output.
                        camera.setDisplayOrientation(90);
                        camera.setPreviewDisplay(mSurfaceHolder);
                        camera.startPreview();
                    } catch (Throwable exception) {
                        // Any failure attaching or starting the preview releases the camera, so
                        // camera is null afterwards.
                        closeCamera();
                        exception.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Has an empty default; subclasses override onPhotoTaken to receive the saved path, which is
     * an empty string when writing failed.
     */
    public static class PhotoTakeCallback {
        public void onPhotoTaken(String photoPath) {
        }
    }

    private static final String TAG = "VIDEO_RECORDING";
    private Camera camera;
    private SurfaceView mSurfaceView;
    private int surfaceViewWidth;
    private MediaRecorder mMediaRecorder;
    private OrientationEventListener orientationEventListener;
    private SurfaceHolder mSurfaceHolder;
    private String outVideoPath;
    // 单位是毫秒
    private final int maxDurationInMs = 30000;
    // 单位是bit/s
    private final int videoEncodingBitRate = 600000;
    // 每秒的帧率
    private final int videoFramesPerSecond = 30;
    /**
     * Message code that handleMessage switches on.
     */
    private static final int SET_DISPLAY_ORIENTATION = 0x1122;

    public SetCameraOrientationHandler surfaceHandler = new SetCameraOrientationHandler();

    /**
     * Builds a new path on each call and keeps it for the next startVideoRecording, which writes
     * to whatever outVideoPath holds.
     */
    public String setOutVideoPath() {
        outVideoPath = FileUtils.ATTACHMENT_PATH + Utils.getVideoFileName();
        return outVideoPath;

    }

    public void setSurfaceView(SurfaceView mSurfaceView) {
        this.mSurfaceView = mSurfaceView;
    }

    /**
     * setSurfaceView must be called first, since the holder comes from that view. The push-buffers
     * type is needed for camera preview on older platform versions and ignored on newer ones.
     */
    public void setSurfaceHolder(SurfaceHolder.Callback callback) {
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(callback); // 指定surface回调
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void setSurfaceViewWidth(int surfaceViewWidth) {
        this.surfaceViewWidth = surfaceViewWidth;
    }

    /**
     * Id used by initCamera and the change2 methods; changeCamera advances it modulo cameraNum.
     */
    private int cameraCurrentId = 0;
    private int cameraNum = 0;
    private boolean isForegroundCamera = false;
    private boolean hasFlash = false;

    /**
     * Selects the last back-facing id in the loop; if none is back-facing, cameraCurrentId keeps
     * its earlier value. Only Error is caught, so a failure of that kind leaves cameraNum at its
     * earlier value. Returns the count.
     */
    public int initCameraNums() {
        try {
            cameraNum = Camera.getNumberOfCameras();
            CameraInfo cameraInfo = new CameraInfo();
            for (int id = 0; id < cameraNum; id++) {
                Camera.getCameraInfo(id, cameraInfo);
                if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
                    cameraCurrentId = id;
                }
            }
        } catch (Error e) {
            e.printStackTrace();
        }
        return cameraNum;
    }

    public boolean hasFlash() {
        return hasFlash;
    }

    /**
     * Opens the selected camera without starting the preview. hasFlash is true when the camera
     * reports any flash mode. Failures of Camera.open reach the caller.
     */
    public boolean initCamera() throws Exception {
        camera = Camera.open(cameraCurrentId);
        Camera.Parameters param = getCameraParameters();
        hasFlash = param.getFlashMode() != null;
        return hasFlash;
    }

    /**
     * Without an open camera this only opens one. Otherwise it reopens the same id, posts preview
     * setup, and switches the flash off.
     */
    public void change2PhotoTaken() throws Exception {

        if (null == camera) {
            initCamera();
        } else {
            closeCamera();

            camera = Camera.open(cameraCurrentId);
            surfaceHandler.setDisplayOrientation(surfaceViewWidth);
            closeLightingView();
        }
    }

    /**
     * Writes parameters only when the flash is not already off. With no camera the parameters are
     * null, and the resulting exception is caught and printed.
     */
    public void closeLightingView() {
        try {
            Camera.Parameters param = getCameraParameters();

            if (!Camera.Parameters.FLASH_MODE_OFF.equals(param.getFlashMode())) {
                param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(param);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as change2PhotoTaken; photo and video modes share one camera setup.
     */
    public void change2VideoRecord() throws Exception {
        if (null == camera) {
            initCamera();
        } else {
            closeCamera();

            camera = Camera.open(cameraCurrentId);
            surfaceHandler.setDisplayOrientation(surfaceViewWidth);
            closeLightingView();
        }
    }

    /**
     * Needs an open camera, a surface, and a prior setOutVideoPath call. The preview must stop and
     * the camera be unlocked before setCamera hands it to the recorder.
     */
    public boolean startVideoRecording(int record_width, int record_height) throws Exception {
        mMediaRecorder = new MediaRecorder();

        camera.stopPreview(); // 停止Preview后才能do something
        // 将camera的控制转交给recorder,先unlock住camera，而后recorder lock住camera,然后录制视频
        camera.unlock();
        mMediaRecorder.setCamera(camera);

        // 设置音频的来源为麦克风
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // 设置视频的来源为Camera
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // 设置输出的格式
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        // MediaRecorder's state order needs the sources set before setOutputFormat and the
        // encoders, sampling rate, bitrate, size and frame rate after it; audio is sampled at 8000
        // Hz.
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC); // 设置音频的编码格式
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264); // 设置帧数据编码格式
        mMediaRecorder.setAudioSamplingRate(8000);
        mMediaRecorder.setVideoEncodingBitRate(videoEncodingBitRate); // 设置视频录制的比特率

        mMediaRecorder.setVideoSize(record_width, record_height);// 设置视频的获取宽高
        mMediaRecorder.setVideoFrameRate(videoFramesPerSecond); // 视频的帧率
        // Recording is capped at 30000 ms, which is 30 seconds.
        mMediaRecorder.setMaxDuration(maxDurationInMs);
        // 设置视频文件的输出路径
        mMediaRecorder.setOutputFile(outVideoPath);
        // 通过这个属性来告诉播放程序正确的方式来旋转视频
        if (isForegroundCamera) {
            // The hint follows the current orientation: outputOrientation 90 gives (180 + 90) %
            // 360 = 270, 270 gives 630 % 360 = 270, and 0 or 180 give 90.
            int orientation = (outputOrientation * 2 + 90) % 360;
            mMediaRecorder.setOrientationHint(orientation);
        } else {
            // Other cameras always get 90, the same as the fixed preview display rotation.
            mMediaRecorder.setOrientationHint(90);
        }
        // 设置预览
        mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
        try {
            mMediaRecorder.prepare();// 准备录制，这里可能会抛出IO异常
            // 开始录制
            mMediaRecorder.start();
        } catch (Exception e) {
            // On failure the recorder is discarded and the camera relocked so this object owns it
            // again; then the exception goes to the caller.
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            camera.lock();
            throw e;
        }
        // Returns true only on success; failures come back as exceptions.
        return true;
    }

    public void startTakePicture(final PhotoTakeCallback callback) {
        // Only the JPEG callback is supplied, so bytes holds compressed JPEG data, and the save is
        // handed to KdTaskManager's concurrent runner.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] bytes, Camera camera) {
                KdTaskManager.runInConcurrentTaskManager(null, new TaskRunnable<Object>() {
                    private String picPath;

                    @Override
                    public void success(Object data) {
                        callback.onPhotoTaken(picPath);

                    }

                    @Override
                    public void run(Object data) throws AbsException {

                        // run stores the path in the runnable's field so that success can pass it
                        // to the caller's callback.
                        picPath = savePicture(bytes);

                    }

                    @Override
                    public void fail(Object data, AbsException exception) {

                    }
                });

            }
        });
    }

    private String saveTakenPicture(byte[] bt) {
        String picPath = "";
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(bt, 0, bt.length);
        // 按当前方向旋转图片
        bitmap = ImageUtils.rotate(outputOrientation, bitmap);
        String picName = Utils.getPhotoFileName();

        // 直接保存到相册
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/DCIM/Camera" + File.separator);
        if (!file.exists()) {
            file.mkdir();
        }
        File photoPath = new File(file, picName);

        try {
            FileOutputStream fout = new FileOutputStream(photoPath);
            BufferedOutputStream bos = new BufferedOutputStream(fout);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            fout.flush();
            fout.close();
            bos.flush();
            bos.close();
            picPath = photoPath.getAbsolutePath();

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }
        // notify system the image has change
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(photoPath));
        MelvenixApplication.getContext().sendBroadcast(intent);

        return picPath;
    }

    /**
     * Writes the JPEG bytes unchanged into DCIM/Camera on external storage under a name from
     * Utils.getPhotoFileName. mkdir creates only the last directory level. picPath stays empty if
     * opening or writing fails.
     */
    private String savePicture(byte[] bt) {
        String picPath = "";

        String picName = Utils.getPhotoFileName();

        // 直接保存到相册
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/DCIM/Camera" + File.separator);
        if (!file.exists()) {
            file.mkdir();
        }
        File photoPath = new File(file, picName);

        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(photoPath);
            fout.write(bt);
            picPath = photoPath.getAbsolutePath();

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // notify system the image has change
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(photoPath));
        MelvenixApplication.getContext().sendBroadcast(intent);

        return picPath;
    }

    /**
     * If stopPreview throws, the reference is cleared so that later calls treat the camera as
     * closed.
     */
    public void stopPreview() {
        try {
            if (camera != null)
                camera.stopPreview(); // 停止Preview后才能do something
        } catch (Exception e) {
            camera = null;
        }
    }

    /**
     * The recorder stops first while it still holds the camera, then the camera is relocked and
     * released, then orientation updates stop.
     */
    public void stopVideoRecording() {
        releaseMediaRecorder();
        closeCamera();
        disableOrientationListener();
    }

    /**
     * Needs a nonzero cameraNum from initCameraNums. The next id is opened before cameraCurrentId
     * changes, so a failed open leaves the id as it was, with camera null. With two cameras, id 0
     * becomes 1 and isForegroundCamera true, then 1 wraps to 0 and it turns false.
     */
    public void changeCamera() throws Exception {
        closeCamera();

        camera = Camera.open((cameraCurrentId + 1) % cameraNum);
        cameraCurrentId = (cameraCurrentId + 1) % cameraNum;
        // Only id 0 counts as not foreground; every other id sets isForegroundCamera.
        isForegroundCamera = cameraCurrentId % cameraNum == 0 ? false : true;

        surfaceHandler.setDisplayOrientation(surfaceViewWidth);
    }

    /**
     * Returns true only when the torch was just turned on. It returns false when switching off,
     * when no flash mode is reported, or on any exception.
     */
    public boolean changeLightingState() {
        boolean isOpenLightingSuccess = false;
        try {
            Camera.Parameters param = getCameraParameters();
            if (param.getFlashMode() != null) {
                if (Camera.Parameters.FLASH_MODE_OFF.equals(param.getFlashMode())) {
                    param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(param);
                    isOpenLightingSuccess = true;
                } else {
                    param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(param);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpenLightingSuccess;
    }

    /**
     * Events with no camera or an unknown orientation are ignored. When the rounded rotation
     * changes, it is stored in outputOrientation and written to the camera, so photos and the
     * video hint follow the device.
     */
    public void enableOrientationListener(Context context) {
        // 监测设备旋转方向的变化
        orientationEventListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (camera == null || orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return;
                }
                int newerOrientation = getCameraPictureRotation(orientation);
                DebugTool.info("outputOrientation-->" + outputOrientation + "<--newerOrientation-->"
                        + newerOrientation);
                if (outputOrientation != newerOrientation) {
                    outputOrientation = newerOrientation;
                    try {
                        Camera.Parameters param = getCameraParameters();
                        param.setRotation(outputOrientation);
                        camera.setParameters(param);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // When the device cannot report orientation, the listener stays off and outputOrientation
        // keeps its last value.
        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable();
        } else {
            orientationEventListener.disable();
        }
    }

    /**
     * Rotation in degrees shared by preview setup, the listener and the video hint.
     */
    private int outputOrientation = 90;

    /**
     * Rounds the sensor angle to the nearest multiple of 90 and combines it with the camera's
     * mounting angle, subtracting when isForegroundCamera is set and adding otherwise.
     */
    private int getCameraPictureRotation(int orientation) {
        // 根据手机的方向计算相机预览画面应该选择的角度
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(cameraCurrentId, info);

        // 100 gives 145 / 90 * 90 = 90, and 350 gives 395 / 90 * 90 = 360. With info.orientation
        // 90 and p 360, the non-foreground result is 450 % 360 = 90. With info.orientation 270 and
        // p 90, the foreground result is (270 - 90 + 360) % 360 = 180.
        int p = (orientation + 45) / 90 * 90;
        int rotation = 0;

        if (isForegroundCamera) {
            rotation = (info.orientation - p + 360) % 360;
        } else {
            rotation = (info.orientation + p) % 360;
        }
        return rotation;
    }

    private MultiMediaType mediaType = MultiMediaType.MEDIA_TYPE_PHOTO;

    public MultiMediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MultiMediaType mediaType) {
        this.mediaType = mediaType;

    }

    private int[] bestForPreviewSize;
    private int[] bestPreviewSize;

    /**
     * Computes the preview size once per camera group from getSupportedPreviewSizes and returns
     * the cached array itself. Nothing here clears the cache, so later cameras in the same group
     * reuse the first result.
     */
    public int[] getBestPreviewSize() throws Exception {
        if (isForegroundCamera) {
            if (bestForPreviewSize == null) {
                bestForPreviewSize = new int[2];
                Camera.Parameters myParam = getCameraParameters();
                List<Camera.Size> previewSizeList = myParam.getSupportedPreviewSizes();
                if (previewSizeList != null && previewSizeList.size() > 0) {
                    bestForPreviewSize[0] = 0;
                    bestForPreviewSize[1] = 0;
                    for (int i = 0; i < previewSizeList.size(); i++) {
                        // Keeps the largest-area size whose width:height is exactly 4:3. For
                        // example, 640x480 passes, since 1920 equals 1920. If none match, the
                        // camera's current preview size is used.
                        if (previewSizeList.get(i).width * previewSizeList.get(i).height > bestForPreviewSize[0]
                                * bestForPreviewSize[1]
                                && previewSizeList.get(i).width * 3 == previewSizeList.get(i).height * 4) {
                            bestForPreviewSize[0] = previewSizeList.get(i).width;
                            bestForPreviewSize[1] = previewSizeList.get(i).height;
                        }
                    }

                }
                if (bestForPreviewSize[0] == 0 || bestForPreviewSize[1] == 0) {
                    Camera.Size mySize = myParam.getPreviewSize();
                    bestForPreviewSize[0] = mySize.width;
                    bestForPreviewSize[1] = mySize.height;
                }

            }
            return bestForPreviewSize;
        } else {
            // Same selection as the isForegroundCamera branch, stored in a separate cache.
            if (bestPreviewSize == null) {
                bestPreviewSize = new int[2];

                Camera.Parameters myParam = getCameraParameters();
                List<Camera.Size> previewSizeList = myParam.getSupportedPreviewSizes();
                if (previewSizeList != null && previewSizeList.size() > 0) {
                    bestPreviewSize[0] = 0;
                    bestPreviewSize[1] = 0;
                    for (int i = 0; i < previewSizeList.size(); i++) {
                        if (previewSizeList.get(i).width * previewSizeList.get(i).height > bestPreviewSize[0]
                                * bestPreviewSize[1]
                                && previewSizeList.get(i).width * 3 == previewSizeList.get(i).height * 4) {
                            bestPreviewSize[0] = previewSizeList.get(i).width;
                            bestPreviewSize[1] = previewSizeList.get(i).height;
                        }
                    }

                }
                // The current preview size is used when the list is empty or holds no 4:3 size.
                if (bestPreviewSize[0] == 0 || bestPreviewSize[1] == 0) {
                    Camera.Size mySize = myParam.getPreviewSize();
                    bestPreviewSize[0] = mySize.width;
                    bestPreviewSize[1] = mySize.height;
                }

            }
            return bestPreviewSize;
        }

    }

    private int[] bestPictureSize;
    private int[] bestForPictureSize;

    /**
     * With no camera, a new zero-filled array is returned and nothing is cached. Otherwise the
     * largest 4:3 picture size is cached per group: 4000x3000 beats 2048x1536 because 12000000 >
     * 3145728, and 1920x1080 is skipped because 5760 differs from 4320.
     */
    public int[] getCameraPictureSize() throws Exception {
        // 获取拍照尺寸
        Camera.Parameters myParam = getCameraParameters();
        if (myParam == null) {
            return new int[2];
        }
        // 选取最大的4:3尺寸
        if (isForegroundCamera) {
            if (bestForPictureSize == null) {
                bestForPictureSize = new int[2];
                List<Camera.Size> picSizeList = myParam.getSupportedPictureSizes();
                if (picSizeList != null && picSizeList.size() > 0) {
                    bestForPictureSize[0] = 0;
                    bestForPictureSize[1] = 0;
                    for (int i = 0; i < picSizeList.size(); i++) {
                        if (picSizeList.get(i).width * picSizeList.get(i).height > bestForPictureSize[0]
                                * bestForPictureSize[1]
                                && picSizeList.get(i).width * 3 == picSizeList.get(i).height * 4) {
                            bestForPictureSize[0] = picSizeList.get(i).width;
                            bestForPictureSize[1] = picSizeList.get(i).height;
                        }
                    }

                }
                if (bestForPictureSize[0] == 0 || bestForPictureSize[1] == 0) {
                    Camera.Size mySize = myParam.getPictureSize();
                    bestForPictureSize[0] = mySize.width;
                    bestForPictureSize[1] = mySize.height;
                }
            }
            return bestForPictureSize;
        } else {

            if (bestPictureSize == null) {
                bestPictureSize = new int[2];
                List<Camera.Size> picSizeList = myParam.getSupportedPictureSizes();
                if (picSizeList != null && picSizeList.size() > 0) {
                    bestPictureSize[0] = 0;
                    bestPictureSize[1] = 0;
                    for (int i = 0; i < picSizeList.size(); i++) {

                        if (picSizeList.get(i).width * picSizeList.get(i).height > bestPictureSize[0]
                                * bestPictureSize[1]
                                && picSizeList.get(i).width * 3 == picSizeList.get(i).height * 4) {
                            bestPictureSize[0] = picSizeList.get(i).width;
                            bestPictureSize[1] = picSizeList.get(i).height;
                        }
                    }

                }
                if (bestPictureSize[0] == 0 || bestPictureSize[1] == 0) {
                    Camera.Size mySize = myParam.getPictureSize();
                    bestPictureSize[0] = mySize.width;
                    bestPictureSize[1] = mySize.height;
                }
            }

            return bestPictureSize;
        }

    }

    /**
     * Reads the current picture size, not a preview size, as doubles with width first.
     */
    public double[] getCameraPreviewSize() throws Exception {
        double[] param = new double[2];
        Camera.Parameters myParam = getCameraParameters();

        Camera.Size mySize = myParam.getPictureSize();
        param[0] = mySize.width;
        param[1] = mySize.height;
        return param;
    }

    /**
     * Returns null when no camera is open, so callers that don't check fail on first use.
     */
    public Camera.Parameters getCameraParameters() throws Exception {
        Camera.Parameters parameters = null;

        if (camera != null) {
            parameters = camera.getParameters();
        }

        return parameters;
    }

    // 停止录制后释放资源
    public void releaseMediaRecorder() {
        // stop() throws RuntimeException if nothing was recorded. That exception is ignored so
        // reset and release still run.
        if (mMediaRecorder != null) {
            // clear recorder configuration
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mMediaRecorder.reset();
            // release the recorder object
            mMediaRecorder.release();
            mMediaRecorder = null;
            // Camera selection also returns to id 0 with isForegroundCamera false, but only when a
            // recorder existed.
            cameraCurrentId = 0;
            isForegroundCamera = false;
        }
    }

    // 将摄像头关闭
    public void closeCamera() {
        // Locking before release reclaims a camera that startVideoRecording unlocked for the
        // recorder. Any exception still clears the reference, so camera is null after this call in
        // every case.
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview(); // 停止Preview后才能do something
                // lock camera for later use
                camera.lock();
                // release the camera for other applications
                camera.release();
                camera = null;

            } catch (Exception e) {
                camera = null;
            }
        }
    }

    /**
     * Does nothing when no listener is set; clearing the reference lets a later
     * enableOrientationListener start fresh.
     */
    public void disableOrientationListener() {
        if (orientationEventListener != null) {
            orientationEventListener.disable();
            orientationEventListener = null;
        }
    }
}
