/*
 * Shows a freshly captured video or photo for review and lets the user play it, discard it or
 * accept it. onCreate reads the paths from the intent, chooses video mode when there is a video
 * path but no photo path, fills in the preview image and registers itself as the surface callback.
 * In video mode surfaceCreated builds and prepares the MediaPlayer; play, pause and back actions
 * then start or pause it while posting or removing the countdown runnable on timeHandler. Every
 * back route goes through responseBackOperation, which pauses playback and shows a confirm dialog;
 * confirming deletes the video and finishes, while the use button finishes with RESULT_OK. The
 * player is released when the surface is destroyed and again in onDestroy.
 */
package com.norlavex.client.ui.activity;

import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.norlavex.client.R;
import com.norlavex.client.animation.util.DeviceUtil;
import com.norlavex.client.image.ImageUtils;
import com.norlavex.client.ui.KDBaseFragmentActivity;
import com.norlavex.client.ui.view.dialog.FlatDialog;
import com.norlavex.client.util.FileUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.VerifyTools;

import java.io.File;
import java.io.IOException;

public class CompleteVideoActivity extends KDBaseFragmentActivity implements SurfaceHolder.Callback {

    @InjectView(R.id.iv_change_camera)
    protected ImageView change_camera;

    @InjectView(R.id.iv_light_forbidden)
    protected ImageView light_forbidden;

    @InjectView(R.id.tv_left_style)
    protected TextView tvLeftStyle;

    @InjectView(R.id.tv_style_tip)
    protected TextView tvStyleTip;

    @InjectView(R.id.tv_right_style)
    protected TextView tvRightStyle;

    @InjectView(R.id.tv_video_record_time)
    protected TextView tvVideoTime;

    @InjectView(R.id.surface_play)
    protected SurfaceView mSurfaceView;

    @InjectView(R.id.iv_preview_bitmap)
    protected ImageView ivPreviewBitmap;

    @InjectView(R.id.iv_play_video)
    protected ImageView ivPlayVideo;

    /**
     * Null until surfaceCreated prepares it and again after releaseMediaPlayer, so each use checks
     * for null first.
     */
    private MediaPlayer mMediaPlayer;  //获取视频对象的MediaPlayer
    private SurfaceHolder mSurfaceHolder;  // 获得SurfaceHolder对象
    private String videoPath;   //视频路径path
    private boolean isVideoStyle;  //是否是视频编辑模式
    private String photoPath;  //拍照时照片存储路径
    private Bitmap mPreviewBitmap;  //预览图片

    String videoTime = "" ;  //视频的时长
    String videoSize = "" ;  //视频的大小
    /**
     * Seconds left on the countdown display, set from the clip duration and decremented by
     * MyRunnable.
     */
    int count = 0;  //计时
    private String currentTime = "";
    /**
     * Set when playback starts and cleared only on completion, not on pause; the dialog's cancel
     * branch uses it to decide whether to resume.
     */
    boolean isPlaying = false;
    /**
     * Created while the activity is constructed, so it runs myRunnable on that thread's looper,
     * which lets the runnable update views directly.
     */
    Handler timeHandler = new Handler();
    MyRunnable myRunnable = new MyRunnable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before content is set, which is why this precedes
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);   //设置屏幕常亮
        setContentView(R.layout.act_complete_video);
        ButterKnife.inject(this);

        // Makes sure the save directory exists, because onVideoSaveClick copies into it.
        File mStorageDir = new File(FileUtils.STORED_VIDEO_PATH);
        if(!(mStorageDir.exists() && mStorageDir.isDirectory())){
            mStorageDir.mkdirs();
        }

        videoPath = getIntent().getStringExtra("intent_the_path_of_video");
        videoSize = getIntent().getStringExtra("intent_the_size_of_video");
        photoPath = getIntent().getStringExtra("intent_the_path_of_photo");

        // Video mode needs a non-null video path and a photo path that VerifyTools.isEmpty reports
        // empty; anything else, including both paths missing, is treated as photo mode.
        isVideoStyle = (VerifyTools.isEmpty(photoPath) && videoPath != null) ? true : false ;

        initViews();

        // Player setup waits for surfaceCreated, because setDisplay needs a live surface.
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);  // 为SurfaceView添加状态监听
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * 显示提示框
     */
    private void onShowBackDialog(){
        int tipResId;

        if(isVideoStyle){
            tipResId = R.string.complete_video_back_tip;
        } else {
            tipResId = R.string.complete_photo_back_tip;
        }

        // Cancel resumes playback when a clip was started and has not yet finished; in video mode
        // confirm deletes the recorded file and releases the player, and it finishes the activity
        // only after the dismiss completes.
        FlatDialog alertDialogBack = FlatDialog.newInstance();
        alertDialogBack.title("提示").content(tipResId)
                .cancel("取消", new FlatDialog.OnClickListener(){
                    @Override
                    public void onClick(FlatDialog dialog) {
                        dialog.dismiss();

                        if(isVideoStyle && isPlaying){
                            mMediaPlayer.start();  //启动视频播放
                            timeHandler.post(myRunnable);
                            ivPlayVideo.setVisibility(View.GONE);   //隐藏播放按钮
                        }
                    }
                })
                .confirm("确定", new FlatDialog.OnClickListener() {
                    @Override
                    public void onClick(FlatDialog dialog) {

                        if (isVideoStyle) {
                            FileUtils.deleteGeneratedFile(videoPath);   ///返回时删除已拍摄的视频
                            releaseMediaPlayer();
                        }
                        dialog.dismiss(new FlatDialog.DismissListener() {
                            @Override
                            public void afterDismiss() {
                                CompleteVideoActivity.this.finish();
                            }
                        });
                    }
                });
        alertDialogBack.show(this);
    }

    /**
     * 预览视频播放事件
     */
    @OnClick(R.id.iv_play_video)
    protected void onPlayVideoClick(View v) {
        // Acts only on a prepared, idle player; if preparation failed the player is null and the
        // click does nothing.
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            ivPlayVideo.setVisibility(View.GONE);  //隐藏播放按键
            ivPreviewBitmap.setVisibility(View.GONE);   //隐藏预览图片
            mMediaPlayer.start();  //启动视频播放
            timeHandler.post(myRunnable);
            isPlaying = true;
        }
    }

    /**
     * 预览视频停止播放事件
     */
    @OnClick(R.id.surface_play)
    protected void onSurfacePlayClick(SurfaceView surfaceView) {
        // Tapping the surface pauses rather than stops, so playback and the countdown continue
        // from where they were.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            ivPlayVideo.setVisibility(View.VISIBLE);
            mMediaPlayer.pause();  //暂停播放
            timeHandler.removeCallbacks(myRunnable);
        }
    }

    /**
     * 返回事件
     */
    @OnClick(R.id.iv_back_hint)
    protected void onBackBtnClick() {
        responseBackOperation();
    }

    /**
     * 拍摄视频页面返回事件(重新拍摄)
     */
    @OnClick(R.id.tv_rephotograph)
    protected void onRephotoGraphClick(View v) {
        responseBackOperation();
    }

    /**
     * 保存视频或照片
     */
    protected void onVideoSaveClick(View v) {

        // The target path is STORED_VIDEO_PATH joined to the source file name by plain
        // concatenation, so that constant has to end with a separator; photo mode falls back to
        // the back flow instead.
        if(isVideoStyle){

            File videoFile = new File(videoPath);
            String newVideoFilePath = (FileUtils.STORED_VIDEO_PATH + videoFile.getName());
            File newVideoFile = new File(newVideoFilePath);

            FileUtils.copyFile(videoFile, newVideoFile);

            ToastUtils.showMessage("视频保存到" + newVideoFilePath, Toast.LENGTH_LONG);
        } else {
            responseBackOperation();
        }
    }

    /**
     * 使用视频 或 照片
     */
    @OnClick(R.id.iv_video_use)
    protected void onVideoUseClick(View v) {

        // Stops playback before returning; the result carries no data intent, so the caller must
        // already know the paths it passed in.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();  //停止播放
            timeHandler.removeCallbacks(myRunnable);
            ivPlayVideo.setVisibility(View.VISIBLE);  //显示播放按钮
        }

        setResult(RESULT_OK);
        finish();
    }

    /**
     * 初始化界面控件
     */
    public void initViews(){
        change_camera.setVisibility(View.INVISIBLE);
        light_forbidden.setVisibility(View.INVISIBLE);
        ivPreviewBitmap.setVisibility(View.VISIBLE);
        // The play button and duration label exist only in video mode; the left or right label is
        // hidden so that only the one for the current mode shows.
        ivPlayVideo.setVisibility((isVideoStyle == true) ? View.VISIBLE : View.GONE);  //播放预览时有用
        tvVideoTime.setVisibility((isVideoStyle == true) ? View.VISIBLE : View.GONE);

        if(isVideoStyle){
            tvRightStyle.setVisibility(View.GONE);
        } else {
            tvLeftStyle.setVisibility(View.GONE);
            tvStyleTip.setText(R.string.status_write_photo_style);
        }

        initPreviewBitmap();
    }

    /**
     * 初始化预览图片
     */
    public void initPreviewBitmap(){

        if(isVideoStyle){
            //获取视频略缩图
            mPreviewBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
            ivPreviewBitmap.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ivPreviewBitmap.setImageBitmap(mPreviewBitmap);
        } else {

            // Photos may be stored rotated, so the degree read for the photo is applied: for
            // example, 90 rotates the bitmap, while 0 or 360 leaves it as it is.
            mPreviewBitmap = ImageUtils.getSuitableBigBitmap(getApplicationContext(), photoPath);

            int angle = ImageUtils.readPictureDegree(photoPath);

            if (angle % 360 != 0) {
                mPreviewBitmap = ImageUtils.rotate(angle, mPreviewBitmap);
            }

            ivPreviewBitmap.setImageBitmap(mPreviewBitmap);
        }
    }

    /**
     * 拍摄时点击返回按钮(根据实际情况回收已拍摄内容)
     */
    private void responseBackOperation(){

        // Pauses first so the clip and the countdown stand still while the dialog is open.
        if (isVideoStyle && mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            ivPlayVideo.setVisibility(View.VISIBLE);
            mMediaPlayer.pause();  //暂停播放
            timeHandler.removeCallbacks(myRunnable);
        }

        onShowBackDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){

        // Back is redirected to the confirm dialog; super is never called and every key returns
        // false.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            responseBackOperation();
        }
        return false;
    }

    /**
     * 设置SurfaceView布局参数
     */
    private void setSurfaceViewParam(){
        int width = DeviceUtil.getDeviceScreenWidth(this);

        //设置SurfaceView宽度及比例(3:4)
        RelativeLayout.LayoutParams surfaceViewParams = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
        // Height is width × 4/3; for example, a 1080 px wide screen gives 1440 px. The cast
        // requires the surface's parent to be a RelativeLayout.
        int height = (int) (width * (4.0 / 3));
        surfaceViewParams.height = height;
        mSurfaceView.setLayoutParams(surfaceViewParams);
        // The same params object goes to the preview image so that it covers the surface exactly.
        ivPreviewBitmap.setLayoutParams(surfaceViewParams);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Re-applies the 3:4 size whenever the surface reports a change.
        setSurfaceViewParam();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

       // Photo mode never creates a player.
       if(isVideoStyle){

           mMediaPlayer = new MediaPlayer();
           mMediaPlayer.reset();
           mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

           boolean prepared = false;
           try {
               mMediaPlayer.setDataSource(videoPath);
               mMediaPlayer.setDisplay(mSurfaceHolder);  //设置显示视频显示在SurfaceView上
               // prepare runs synchronously until the file is ready; any of the three caught
               // exceptions leaves prepared false.
               mMediaPlayer.prepare(); //缓冲
               prepared = true;
           } catch (IllegalArgumentException e) {
               e.printStackTrace();
           } catch (IllegalStateException e) {
               e.printStackTrace();
           } catch (IOException e) {
               e.printStackTrace();
           }

           // On failure the player is released and stays null, so the play and pause clicks do
           // nothing.
           if (!prepared) {
               releaseMediaPlayer();
               return;
           }

           videoTime = FileUtils.getVideoFileTime(mMediaPlayer, videoPath);
           tvVideoTime.setText(videoTime);
           // Counts whole seconds; for example, a 15 500 ms clip gives 15.
           count = mMediaPlayer.getDuration() / 1000;

           mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
               @Override
               public void onCompletion(MediaPlayer mp) {
                   // Resets the countdown and label so that the next play starts from the full
                   // length.
                   count = mMediaPlayer.getDuration() / 1000;
                   tvVideoTime.setText(videoTime);
                   timeHandler.removeCallbacks(myRunnable);
                   ivPlayVideo.setVisibility(View.VISIBLE);
                   isPlaying = false;
               }
           });
       }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops and releases the player so that a recreated surface gets a fresh one from
        // surfaceCreated.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            timeHandler.removeCallbacks(myRunnable);
        }
        releaseMediaPlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the preview image again over the surface.
        ivPreviewBitmap.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses instead of stopping so that the player stays prepared and can resume.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()){
            ivPlayVideo.setVisibility(View.VISIBLE);
            mMediaPlayer.pause();
            timeHandler.removeCallbacks(myRunnable);
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        releaseMediaPlayer();
        // The bitmap is recycled only here, after the player has been released.
        if(mPreviewBitmap != null){
            mPreviewBitmap.recycle();
            mPreviewBitmap = null;
        }
    }

    public void releaseMediaPlayer(){
        // The null check turns repeated calls into no-ops, as happens when the dialog's confirm
        // and a later surfaceDestroyed or onDestroy both release.
        if(mMediaPlayer != null){
           mMediaPlayer.release();    //释放资源
           mMediaPlayer = null;
       }
    }

    /**
     * 预览视频时时间显示
     */
    class MyRunnable implements Runnable{
        @Override
        public void run() {

            // Shows count and then decrements it: 12 shows "0:12" and 5 shows "0:05", and at 0 it
            // keeps showing "0:00". The minutes part is always 0. The runnable reposts itself
            // every second until removeCallbacks stops it.
            if (count >= 10) {
                currentTime = "0:" + count--;
            } else {
                if (count > 0) {
                    currentTime = "0:0" + count--;
                } else {
                    currentTime = "0:00";
                }
            }
            tvVideoTime.setText(currentTime);
            CompleteVideoActivity.this.timeHandler.postDelayed(myRunnable, 1000);
        }
    }
}
