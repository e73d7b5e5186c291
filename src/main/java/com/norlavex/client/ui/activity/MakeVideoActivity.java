/*
 * Camera screen that either takes a photo or records a video of up to 30 seconds, then hands the
 * result to CompleteVideoActivity and returns its outcome to the caller. Every camera operation
 * goes through a VideoRecorder. The SurfaceHolder callbacks drive its life cycle: surfaceCreated
 * opens the camera, surfaceChanged re-enables the controls, and surfaceDestroyed releases
 * everything. The mode is picked by the intent flags or by the horizontal style chooser. The
 * isPreviewRunning flag, true while a recording is in progress, blocks mode switching, leaving and
 * the back key. During recording, MyRunnable ticks once a second on timeHandler, updating count
 * and currentTime, and stops the recording at 30.
 */
package com.norlavex.client.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.norlavex.client.R;
import com.norlavex.client.animation.util.DeviceUtil;
import com.norlavex.client.data.MultiMediaType;
import com.norlavex.client.data.StatusWriteType;
import com.norlavex.client.media.VideoRecorder;
import com.norlavex.client.ui.KDBaseFragmentActivity;
import com.norlavex.client.ui.fragment.OpinionFragment;
import com.norlavex.client.ui.view.custompopupwindow.HomeOperationPopupWindow;
import com.norlavex.client.ui.view.dialog.FlatDialog;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.AppStorageUtil;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.FileUtils;
import com.norlavex.client.util.HomeOperationDialogUtil;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.Utils;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.io.File;

/**
 * The annotation covers APIs of level 10. startMakeVideoActivity refuses every mode except
 * photo-only below that level.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class MakeVideoActivity extends KDBaseFragmentActivity implements SurfaceHolder.Callback {

    /**
     * Width and height handed to startVideoRecording for each recording.
     */
    public static final int MAX_WIDTH = 320;
    public static final int MAX_HEIGHT = 240;

    /**
     * Request codes for CompleteVideoActivity; onActivityResult switches on them to choose which
     * extras go back to the caller.
     */
    public static final int REQUEST_CODE_COMPLETE_VIDEO = 36;
    public static final int REQUEST_CODE_COMPLETE_PHOTO = 37;
    /**
     * Same keys are used for the bundle sent to CompleteVideoActivity and for the result intent
     * returned to this activity's caller.
     */
    public static final String INTENT_THE_PATH_OF_VIDEO = "intent_the_path_of_video";
    public static final String INTENT_THE_TIME_OF_VIDEO = "intent_the_time_of_video";
    public static final String INTENT_THE_SIZE_OF_VIDEO = "intent_the_size_of_video";
    public static final String INTENT_THE_PATH_OF_PHOTO = "intent_the_path_of_photo";


    @InjectView(R.id.surface_camera)
    protected SurfaceView mSurfaceView;

    @InjectView(R.id.tv_video_record_time)
    protected TextView tvVideoRecordTime;

    @InjectView(R.id.iv_change_camera)
    protected ImageView ivChangeCamera;

    @InjectView(R.id.iv_back_hint)
    protected ImageView ivBackHint;

    @InjectView(R.id.iv_light_forbidden)
    protected ImageView ivLightForbidden;

    @InjectView(R.id.iv_take_photo)
    protected ImageView ivTakePhoto;

    @InjectView(R.id.tv_left_time_tip)
    protected TextView tvLeftTimeTip;

    @InjectView(R.id.tv_tip_video)
    protected TextView tvTipVideo;

    @InjectView(R.id.tv_tip_photo)
    protected TextView tvTipPhoto;

    @InjectView(R.id.iv_style_tip_point)
    protected ImageView ivStyleTipPoint;

    @InjectView(R.id.tv_occupant)
    protected TextView tvOccupant;

    @InjectView(R.id.hsv_style_choose)
    protected HorizontalScrollView hsvStyleChoose;

    private VideoRecorder mVideoRecorder;
    /**
     * True from the first press of the record button until the recording is finished, fails or is
     * interrupted in onPause. While true, the style chooser, the back button and the back key are
     * ignored, and the next press of the record button stops recording.
     */
    private boolean isPreviewRunning = false;
    private String outVideoPath;
    private String photoPath;
    private final int maxDurationInMs = 30000;
    /**
     * Filled by stopRecording from the size of the file at outVideoPath.
     */
    private String videoSize;

    /**
     * Photo mode is the default unless parseIntent or the chooser switches it.
     */
    private MultiMediaType mediaType = MultiMediaType.MEDIA_TYPE_PHOTO;

    int cameraNum = 0;

    Handler timeHandler = new Handler();
    MyRunnable myRunnable = new MyRunnable();
    private String currentTime;
    /**
     * Seconds recorded so far; reset to 0 at each start and advanced by MyRunnable.
     */
    int count = 0;
    private boolean isPicTakenOnly = false;
    private boolean isVideoMakeOnly = false;
    private boolean isFromHomeOperation = false;

    /**
     * Opens the screen for a result with the three flags under the keys parseIntent reads back. A
     * request for any mode other than photo-only on a device below API level 10 only shows a toast
     * and starts nothing; photo-only passes on every version.
     */
    public static void startMakeVideoActivity(Activity activity, boolean isPicTakenOnly, boolean isVideoMakeOnly, boolean isFromHomeOperation, int codeId) {
        if (!isPicTakenOnly && Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
            ToastUtils.showMessage("仅Android 2.3.3版本以上可用", Toast.LENGTH_SHORT);
        } else {
            Bundle extras = new Bundle();
            extras.putBoolean("isPicTakenOnly", isPicTakenOnly);
            extras.putBoolean("isVideoMakeOnly", isVideoMakeOnly);
            extras.putBoolean("intent_is_from_operation", isFromHomeOperation);
            ActivityIntentTools.gotoActivityForResultWithBundle(activity, MakeVideoActivity.class, extras, codeId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must precede super.onCreate and setContentView, because the window feature cannot be
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.act_make_video);
        // Injection has to come before parseIntent, which changes the injected views.
        ButterKnife.inject(this);
        parseIntent();
        // Creates the attachment directory if it is missing or is not a directory.
        File storeVideosDir = new File(AppStorageUtil.STORED_ATTACHMENT_PATH);
        if (!storeVideosDir.exists() || !storeVideosDir.isDirectory()) {
            storeVideosDir.mkdirs();
        }
        initChooseStyleView();
        mVideoRecorder = new VideoRecorder();
        // With zero or one camera the switch button is hidden. onChangeCamera still reports both
        // cases if it is ever called.
        cameraNum = mVideoRecorder.initCameraNums();
        if (cameraNum <= 1) {
            ivChangeCamera.setVisibility(View.INVISIBLE);
        }
        mVideoRecorder.setSurfaceView(mSurfaceView);
        // Registers this activity as the surface callback, so camera setup waits for
        // surfaceCreated.
        mVideoRecorder.setSurfaceHolder(this);

        HomeOperationDialogUtil.showAlertDialogByWriteType(this, StatusWriteType.STATUS_WRITE_STYLE_VIDEO);
    }

    /**
     * Photo-only wins when both flags are true. Either fixed mode hides the chooser and its
     * marker, so the user cannot switch.
     */
    private void parseIntent() {
        isFromHomeOperation = getIntent().getBooleanExtra("intent_is_from_operation", false);
        isPicTakenOnly = getIntent().getBooleanExtra("isPicTakenOnly", false);
        isVideoMakeOnly = getIntent().getBooleanExtra("isVideoMakeOnly", false);
        if (isPicTakenOnly) {
            mediaType = MultiMediaType.MEDIA_TYPE_PHOTO;
            ivTakePhoto.setImageResource(R.drawable.video_btn_start_photo_normal);
            hsvStyleChoose.setVisibility(View.GONE);
            tvOccupant.setVisibility(View.GONE);
            ivStyleTipPoint.setVisibility(View.GONE);
        } else if (isVideoMakeOnly) {
            mediaType = MultiMediaType.MEDIA_TYPE_VIDEO;
            ivTakePhoto.setImageResource(R.drawable.video_btn_start_normal);
            hsvStyleChoose.setVisibility(View.GONE);
            tvOccupant.setVisibility(View.GONE);
            ivStyleTipPoint.setVisibility(View.GONE);
        }
    }

    /**
     * measure(0, 0) uses unspecified specs, so tvOccupant reports its natural width. Each tip is
     * then sized to half of that width plus the screen width; for example, a 1080 px screen and a
     * 120 px occupant give (120 + 1080) / 2 = 600 px for each tip.
     */
    private void initChooseStyleView() {
        int screenWidth = DeviceUtil.getDeviceScreenWidth(this);
        tvOccupant.measure(0, 0);
        int resizedTextWidth = (tvOccupant.getMeasuredWidth() + screenWidth) / 2;
        LinearLayout.LayoutParams photoTipParams = (LinearLayout.LayoutParams) tvTipPhoto.getLayoutParams();
        photoTipParams.width = resizedTextWidth;
        tvTipPhoto.setLayoutParams(photoTipParams);
        LinearLayout.LayoutParams videoTipParams = (LinearLayout.LayoutParams) tvTipVideo.getLayoutParams();
        videoTipParams.width = resizedTextWidth;
        tvTipVideo.setLayoutParams(videoTipParams);
    }

    /**
     * Only acts when both modes are allowed. With true, the listener consumes every touch, so the
     * chooser cannot scroll. With false, releasing the finger picks the mode from the scroll
     * position, and returning false lets the scroll view keep handling the gesture.
     */
    public void setStyleChooseViewEvent(boolean isScrollForbidden) {
        if (!isPicTakenOnly && !isVideoMakeOnly) {
            if (isScrollForbidden) {
                hsvStyleChoose.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        NBSEventTrace.onTouchEvent(v, event);
                        return true;
                    }
                });
            } else {
                // Threshold is the left margin plus half the occupant width. For example, a 40 px
                // margin and a 120 px occupant give 100, so releasing at scrollX 80 selects photo
                // and releasing at 100 or more selects video.
                final int judgeWidth = getResources().getDimensionPixelSize(R.dimen.video_style_choose_left_margin) + tvOccupant.getMeasuredWidth() / 2;
                DebugTool.debug("judgeWidth-- > " + judgeWidth);
                hsvStyleChoose.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        NBSEventTrace.onTouchEvent(v, event);
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP://down弹起来
                                if (v.getScrollX() < judgeWidth) {
                                    onPhotoStyleClick(tvTipPhoto);
                                    break;
                                }
                                if (v.getScrollX() >= judgeWidth) {
                                    onVideoStyleClick(tvTipVideo);
                                }
                                break;
                        }
                        return false;
                    }
                });
            }
        }
    }
    /**
     * Posted to the view's queue so the full scroll runs after the current touch or layout pass
     * has finished.
     */
    private void fullScrollStyleView(final int direction) {
        hsvStyleChoose.post(new Runnable() {
            @Override
            public void run() {
                hsvStyleChoose.fullScroll(direction);
            }
        });
    }


    /**
     * Shows a toast when the SD card check fails. In photo mode, the four buttons are disabled
     * until the picture callback arrives. In video mode, the first press starts recording and the
     * second stops it.
     */
    @OnClick(R.id.iv_take_photo)
    protected void onTakePhoto(View v) {
        if (!Utils.chekSDCardExist()) {
            ToastUtils.showMessage("SD卡不存在或写保护!", Toast.LENGTH_SHORT);
        } else {
            if (mediaType == MultiMediaType.MEDIA_TYPE_PHOTO) {
                ivTakePhoto.setEnabled(false);
                ivBackHint.setEnabled(false);
                ivChangeCamera.setEnabled(false);
                ivLightForbidden.setEnabled(false);
                mVideoRecorder.startTakePicture(new VideoRecorder.PhotoTakeCallback() {
                    @Override
                    public void onPhotoTaken(String picPath) {
                        super.onPhotoTaken(picPath);
                        photoPath = picPath;
                        // Only the shutter button is re-enabled here. The result goes through
                        // stopRecording and then to the complete screen with the picture path,
                        // which selects the photo extras.
                        ivTakePhoto.setEnabled(true);
                        stopRecording();
                        startCompleteActivity(picPath, REQUEST_CODE_COMPLETE_PHOTO);
                    }
                });

            } else {
                if (!isPreviewRunning) {
                    // A fresh output path is taken before each recording, and count restarts so
                    // the timer shows 0:00.
                    outVideoPath = mVideoRecorder.setOutVideoPath();
                    count = 0;
                    isPreviewRunning = true;
                    // The record button stays disabled until MyRunnable re-enables it at the
                    // 2-second tick, so a recording cannot be stopped earlier.
                    ivTakePhoto.setEnabled(false);
                    setTopOperationStatus(false);
                    setStyleChooseViewEvent(true);
                    // Posted to the main looper, so startVideoRecording runs after this click
                    // returns and the dimmed controls are already applied.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mVideoRecorder.startVideoRecording(MAX_WIDTH, MAX_HEIGHT);
                                timeHandler.post(myRunnable);
                                tvVideoRecordTime.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                // On failure, the partial file is deleted, the preview stops and
                                // the recording state is undone. The dialog then offers feedback,
                                // which opens the opinion screen, or cancel; both choices finish
                                // this activity.
                                e.printStackTrace();
                                FileUtils.deleteGeneratedFile(outVideoPath);
                                mVideoRecorder.stopPreview();
                                isPreviewRunning = false;
                                ivBackHint.setEnabled(true);
                                FlatDialog alertDialogBack = FlatDialog.newInstance();
                                alertDialogBack.title("提示")
                                        .content("启动视频录制失败")
                                        .confirm("反馈", new FlatDialog.OnClickListener() {
                                            @Override
                                            public void onClick(final FlatDialog flatDialog) {
                                                flatDialog.dismiss(new FlatDialog.DismissListener() {
                                                    @Override
                                                    public void afterDismiss() {
                                                        Intent intent = new Intent();
                                                        intent.setClass(MakeVideoActivity.this, OpinionFragment.class);
                                                        intent.putExtra("VIDEO_OPTIONS", "启动视频录制失败");
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                });
                                            }
                                        })
                                        .cancel("取消", new FlatDialog.OnClickListener() {
                                            @Override
                                            public void onClick(final FlatDialog flatDialog) {
                                                flatDialog.dismiss(new FlatDialog.DismissListener() {
                                                    @Override
                                                    public void afterDismiss() {
                                                        finish();
                                                    }
                                                });
                                            }
                                        });
                                alertDialogBack.show(MakeVideoActivity.this);
                            }
                        }
                    });

                } else {
                    // Second press: the light is switched off and its icon reset before the
                    // recording stops. A null path makes startCompleteActivity send the video
                    // extras.
                    mVideoRecorder.closeLightingView();
                    ivLightForbidden.setImageResource(R.drawable.video_btn_light_down);
                    stopRecording();
                    startCompleteActivity(null, REQUEST_CODE_COMPLETE_VIDEO);
                }
            }

        }
    }

    @OnClick(R.id.tv_tip_video)
    protected void onVideoStyleClick(View v) {
        // Ignored when video is already selected or a recording is running. A failure in
        // change2VideoRecord is only logged, while a failure in resizing the surface shows the
        // camera dialog and leads to finish.
        if (mediaType != MultiMediaType.MEDIA_TYPE_VIDEO && !isPreviewRunning) {
            fullScrollStyleView(View.FOCUS_RIGHT);
            ivTakePhoto.setImageResource(R.drawable.video_btn_start_normal);
            mediaType = MultiMediaType.MEDIA_TYPE_VIDEO;
            tvTipVideo.setTextColor(getResources().getColor(R.color.common_text_color_zs5_click));
            tvTipPhoto.setTextColor(getResources().getColor(R.color.common_white_v2));
            try {
                mVideoRecorder.change2VideoRecord();
                ivLightForbidden.setImageResource(R.drawable.video_btn_light_down);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mVideoRecorder.setMediaType(MultiMediaType.MEDIA_TYPE_VIDEO);
            try {
                setSurfaceViewParam();
            } catch (Exception e) {
                showCameraUsingDialog();
            }
        }
    }

    @OnClick(R.id.tv_tip_photo)
    protected void onPhotoStyleClick(View v) {
        // Mirror of onVideoStyleClick for photo mode: it scrolls left, swaps the icon and colors,
        // and switches the recorder to photo taking.
        if (mediaType != MultiMediaType.MEDIA_TYPE_PHOTO && !isPreviewRunning) {
            fullScrollStyleView(View.FOCUS_LEFT);
            ivTakePhoto.setImageResource(R.drawable.video_btn_start_photo_normal);
            mediaType = MultiMediaType.MEDIA_TYPE_PHOTO;
            tvTipPhoto.setTextColor(getResources().getColor(R.color.common_text_color_zs5_click));
            tvTipVideo.setTextColor(getResources().getColor(R.color.common_white_v2));
            try {
                mVideoRecorder.change2PhotoTaken();
                ivLightForbidden.setImageResource(R.drawable.video_btn_light_down);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mVideoRecorder.setMediaType(MultiMediaType.MEDIA_TYPE_PHOTO);
            try {
                setSurfaceViewParam();
            } catch (Exception e) {
                showCameraUsingDialog();
            }
        }
    }

    @OnClick(R.id.iv_change_camera)
    protected void onChangeCamera(View v) {
        if (cameraNum == 0) {
            ToastUtils.showMessage("没有摄像头", Toast.LENGTH_SHORT);
        } else if (cameraNum == 1) {
            ToastUtils.showMessage("只有一个摄像头", Toast.LENGTH_SHORT);
        } else {
            // After switching cameras, the surface is resized, since the photo height depends on
            // the new camera's preview size.
            try {
                mVideoRecorder.changeCamera();
                setSurfaceViewParam();
            } catch (Exception e) {
                showCameraUsingDialog();
            }
        }
    }

    /**
     * Shown whenever camera setup throws. Both the confirm button and the key-up listener dismiss
     * the dialog and then finish the activity.
     */
    private void showCameraUsingDialog() {
        FlatDialog dialog = FlatDialog.newInstance();
        dialog.useButton(true)
                .title(R.string.btn_dialog_tip)
                .content(R.string.camera_permission_not_open_tip)
                .confirm(R.string.scan_dialog_btn, new FlatDialog.OnClickListener() {

                    @Override
                    public void onClick(final FlatDialog dialog) {
                        dialog.dismiss(new FlatDialog.DismissListener() {


                            @Override
                            public void afterDismiss() {
                                finish();
                            }
                        });
                    }

                }).cancelKeyUpListener(new FlatDialog.OnKeyUpListener() {
            @Override
            public void onKeyUp(final FlatDialog dialog) {
                dialog.dismiss(new FlatDialog.DismissListener() {

                    @Override
                    public void afterDismiss() {
                        finish();
                    }
                });
            }
        });
        dialog.show(this);
    }

    @OnClick(R.id.iv_back_hint)
    protected void onBackHint(View v) {
        // Leaving is blocked while a recording runs.
        if (!isPreviewRunning) {
            finish();
        }
    }

    @OnClick(R.id.iv_light_forbidden)
    protected void onLightForbidden(View v) {
        // The icon follows the state returned by changeLightingState: the normal icon when the
        // light is on, the down icon when it is off.
        boolean isLightingOpen = mVideoRecorder.changeLightingState();
        if (isLightingOpen) {
            ivLightForbidden.setImageResource(R.drawable.video_btn_light_normal);
        } else {
            ivLightForbidden.setImageResource(R.drawable.video_btn_light_down);
        }
    }

    /**
     * Clears the recording state and timer and resets the labels before opening
     * CompleteVideoActivity with codeId. A non-null photoPath sends only the photo path. Null
     * sends outVideoPath, currentTime and videoSize as they stand at this moment.
     */
    private void startCompleteActivity(String photoPath, int codeId) {
        isPreviewRunning = false;
        timeHandler.removeCallbacks(myRunnable);
        if (mediaType == MultiMediaType.MEDIA_TYPE_VIDEO) {
            ivTakePhoto.setImageResource(R.drawable.video_btn_start_normal);
        }
        tvLeftTimeTip.setText("");
        tvVideoRecordTime.setText("0:00");
        tvVideoRecordTime.setVisibility(View.GONE);
        Bundle extras = new Bundle();
        if (photoPath != null) {
            extras.putString(INTENT_THE_PATH_OF_PHOTO, photoPath);
        } else {
            extras.putString(INTENT_THE_PATH_OF_VIDEO, outVideoPath);
            extras.putString(INTENT_THE_TIME_OF_VIDEO, currentTime);
            extras.putString(INTENT_THE_SIZE_OF_VIDEO, videoSize);
        }
        ActivityIntentTools.gotoActivityForResultWithBundle(this, CompleteVideoActivity.class, extras, codeId);
    }

    /**
     * If stopping or reading the file size throws, the output file is deleted and the activity
     * finishes.
     */
    public void stopRecording() {
        try {
            mVideoRecorder.stopVideoRecording();
            videoSize = FileUtils.getFileSize(outVideoPath);
        } catch (Exception e) {
            FileUtils.deleteGeneratedFile(outVideoPath);
            finish();
        }
    }

    /**
     * Disabling also dims the three top buttons with a MULTIPLY color filter; enabling removes the
     * filter.
     */
    private void setTopOperationStatus(boolean isEnable) {
        if (isEnable) {
            ivBackHint.clearColorFilter();
            ivChangeCamera.clearColorFilter();
            ivLightForbidden.clearColorFilter();
        } else {
            int color = getResources().getColor(R.color.percent_25_transparent_white);
            ivBackHint.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            ivChangeCamera.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            ivLightForbidden.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }

        ivBackHint.setEnabled(isEnable);
        ivChangeCamera.setEnabled(isEnable);
        ivLightForbidden.setEnabled(isEnable);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Every surface change re-enables the top buttons and the chooser's mode selection. Errors
        // in setting the display orientation are only logged.
        initSurfaceChangedState();
    }

    private void initSurfaceChangedState() {
        setTopOperationStatus(true);
        setStyleChooseViewEvent(false);
        try {
            mVideoRecorder.surfaceHandler.setDisplayOrientation(mSurfaceView.getMeasuredWidth());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The surface keeps the screen width, and its height follows the mode. In photo mode the
     * height is width × previewSize[0] / previewSize[1]; for example, 1080 with {1920, 1080} gives
     * 1920. In video mode the ratio is fixed at 4:3, so 1080 gives 1440. Exceptions reach the
     * caller, which shows the camera dialog.
     */
    private void setSurfaceViewParam() throws Exception {
        int screenWidth = DeviceUtil.getDeviceScreenWidth(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
        if (mediaType == MultiMediaType.MEDIA_TYPE_PHOTO) {
            int[] previewSize = mVideoRecorder.getBestPreviewSize();
            params.height = (int) (screenWidth * ((double) previewSize[0] / (double) previewSize[1]));
        } else if (mediaType == MultiMediaType.MEDIA_TYPE_VIDEO) {
            params.height = (int) (screenWidth * ((double) 4 / (double) 3));
        }
        mSurfaceView.setLayoutParams(params);
        mVideoRecorder.setSurfaceViewWidth(screenWidth);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        initMyCamera();
    }

    /**
     * Opens the camera in the fixed mode when one was requested, otherwise through initCamera. The
     * light button is hidden on cameras without flash. Any failure shows the camera dialog.
     */
    private void initMyCamera() {
        try {
            if (isPicTakenOnly) {
                mVideoRecorder.change2PhotoTaken();
            } else if (isVideoMakeOnly) {
                mVideoRecorder.change2VideoRecord();
            } else {
                mVideoRecorder.initCamera();
            }
            mVideoRecorder.enableOrientationListener(this);
            if (mVideoRecorder.hasFlash()) {
                ivLightForbidden.setImageResource(R.drawable.video_btn_light_down);
            } else {
                ivLightForbidden.setVisibility(View.GONE);
            }
            setSurfaceViewParam();
        } catch (Exception e) {
            e.printStackTrace();
            showCameraUsingDialog();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releases the recorder, camera and orientation listener. onDestroy repeats the same three
        // calls.
        mVideoRecorder.releaseMediaRecorder();
        mVideoRecorder.closeCamera();
        mVideoRecorder.disableOrientationListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoRecorder.stopPreview();
        // A recording interrupted by pausing is stopped, its timer cleared and its file deleted,
        // so it is discarded rather than completed.
        if (isPreviewRunning) {
            mVideoRecorder.closeLightingView();
            ivLightForbidden.setImageResource(R.drawable.video_btn_light_down);
            stopRecording();
            isPreviewRunning = false;
            timeHandler.removeCallbacks(myRunnable);
            tvVideoRecordTime.setText("");
            FileUtils.deleteGeneratedFile(outVideoPath);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoRecorder.releaseMediaRecorder();
        mVideoRecorder.closeCamera();
        mVideoRecorder.disableOrientationListener();
    }

    @Override
    public void finish() {
        // When opened from the home operation, every ordinary exit reports the cancel code.
        // onActivityResult calls super.finish directly so that a RESULT_OK it has just set is not
        // overwritten by this code.
        if (isFromHomeOperation) {
            setResult(HomeOperationPopupWindow.RESULT_CODE_BACK_CANCEL);
        }
        super.finish();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While recording, the back key is consumed and nothing happens. Otherwise it finishes the
        // activity. False is returned for all other keys and after finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isPreviewRunning) {
                return true;
            }
            finish();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On OK, the stored paths, time and size are passed to this activity's caller. On cancel,
        // they are cleared so the screen can be used again; the request code is not checked in
        // that case.
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent();
            switch (requestCode) {
                case REQUEST_CODE_COMPLETE_VIDEO:
                    intent.putExtra(INTENT_THE_PATH_OF_VIDEO, outVideoPath);
                    intent.putExtra(INTENT_THE_TIME_OF_VIDEO, currentTime);
                    intent.putExtra(INTENT_THE_SIZE_OF_VIDEO, videoSize);
                    setResult(RESULT_OK, intent);
                    super.finish();
                    break;
                case REQUEST_CODE_COMPLETE_PHOTO:
                    intent.putExtra(INTENT_THE_PATH_OF_PHOTO, photoPath);
                    setResult(RESULT_OK, intent);
                    super.finish();
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            outVideoPath = null;
            videoSize = null;
            currentTime = null;
            photoPath = null;
        }
    }

    /**
     * Runs once a second on the main thread while recording. Below 10 it shows "0:0n", and at
     * count 2 the stop button appears. From 10 to 29 it shows "0:n"; from 25 the remaining time
     * also shows, e.g. 27 gives 3. At 30 it shows "0:30", stops the recording, opens the complete
     * screen and does not post again.
     */
    class MyRunnable implements Runnable {
        @Override
        public void run() {
            if (count < 10) {
                if (count == 2) {
                    ivTakePhoto.setEnabled(true);
                    ivTakePhoto.setImageResource(R.drawable.video_btn_stop_normal);
                }
                currentTime = "0:0" + count++;
            } else if (count >= 30) {
                mVideoRecorder.closeLightingView();
                currentTime = "0:" + count++;
                tvVideoRecordTime.setText(currentTime);
                stopRecording();
                startCompleteActivity(null, REQUEST_CODE_COMPLETE_VIDEO);
                return;
            } else {
                currentTime = "0:" + count;
                if (count >= 25) {
                    tvLeftTimeTip.setText("还剩" + (30 - count) + "秒");
                }
                count++;
            }
            tvVideoRecordTime.setText(currentTime);
            timeHandler.postDelayed(myRunnable, 1000);
        }
    }

}
