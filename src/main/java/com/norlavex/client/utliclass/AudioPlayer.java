/*
 * Wraps one MediaPlayer that plays audio from a URL while remembering the URL, a bound view and a
 * tag for the current item, so listeners can tell which item ended. start stops any playing or
 * paused item and reports it as interrupted before loading the new one. pause and resume toggle
 * mPause, and stop resets the player without forgetting the item. Completion and error callbacks
 * from the player stop it and forward the item to the AudioPlayerEventListener. After release the
 * player field is null, so methods that use the player can no longer be called.
 */
package com.norlavex.client.utliclass;

import android.media.MediaPlayer;
import android.view.View;

import java.io.IOException;

public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private MediaPlayer mMediaPlayer;

    private String mUrl;

    private View mView;

    private Object mTag;

    /**
     * True only between a successful pause and the next resume or stop; start uses it to detect a
     * paused item that still needs an interruption callback.
     */
    private boolean mPause = false;

    private AudioPlayerEventListener mAudioPlayerEventListener;

    /**
     * isInterruption is true when start or stopAndCallback cut playback short, and false when the
     * player reached the end.
     */
    public interface AudioPlayerEventListener {

        void onCompletion(MediaPlayer mp, boolean isInterruption, String url,
                View view, Object tag);

        boolean onError(MediaPlayer mp, int what, int extra, String url,
                View view, Object tag);
    }

    public AudioPlayer() {
        super();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
    }

    public String getUrl() {
        return mUrl;
    }

    public View getBindView() {
        return mView;
    }

    public Object getTag() {
        return mTag;
    }

    public void seek(int msec) {
        mMediaPlayer.seekTo(msec);
    }

    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    public boolean isPause() {
        return mPause;
    }
    
    /**
     * The player field is null afterwards, so this object cannot be started again.
     */
    public void release(){
    	stop();
    	mMediaPlayer.release();
    	mMediaPlayer = null;
    }

    public void setAudioPlayerEventListener(
            AudioPlayerEventListener audioPlayerEventListener) {
        mAudioPlayerEventListener = audioPlayerEventListener;
    }

    public int getDuration() {
        return mMediaPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    /**
     * @param url
     *            音频url
     * @param view
     *            绑定的播放按钮控件
     * @param tag
     *            标记对象
     * @return 是否成功开始播放
     */
    public boolean start(String url, View view, Object tag) {
        // A paused item counts as current: pausing A and then starting B reports A with
        // isInterruption true before B's source is set.
        if (mMediaPlayer.isPlaying() || mPause) {
            stop();
            if(mAudioPlayerEventListener != null){
                mAudioPlayerEventListener.onCompletion(mMediaPlayer, true, mUrl, mView, mTag);
            }
            // Cleared so that a failed load of the new URL does not leave the previous item's url,
            // view and tag behind.
            resetData();
        }
        // The player is reset first, so a new data source can be set. prepare() is
        // synchronous and blocks the caller until the source is ready. Any failure returns false
        // and leaves the fields unchanged.
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // The item fields are set only after playback has started, so later callbacks for this
        // item carry these values.
        mUrl = url;
        mView = view;
        mTag = tag;
        return true;
    }

    public void pause() {
        // Pausing a player that is not playing does nothing, so mPause is never set for a stopped
        // player.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mPause = true;
        }
    }

    public void resume() {
        if (mPause) {
            // If the player is already playing, it returns without touching the flag.
            if (mMediaPlayer.isPlaying()) {
                return;
            }
            mMediaPlayer.start();
            mPause = false;
        }
    }
    
    public void resetData(){
    	mUrl = null;
        mView = null;
        mTag = null;
    }

    /**
     * MediaPlayer.stop throws IllegalStateException in some states; catching it lets reset still
     * run and return the player to idle.
     */
    public void stop() {
        try {
            mMediaPlayer.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        mMediaPlayer.reset();
        mPause = false;
    }
    
    /**
     * Unlike stop, it also reports the current item as interrupted and then forgets it.
     */
    public void stopAndCallback() {
    	stop();
        if(mAudioPlayerEventListener != null){
            mAudioPlayerEventListener.onCompletion(mMediaPlayer, true, mUrl, mView, mTag);
        }
        resetData();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // stop resets the player but keeps url, view and tag, so the listener still receives the
        // finished item; they are not cleared here.
        stop();
        if (mAudioPlayerEventListener != null) {
            mAudioPlayerEventListener.onCompletion(mp, false, mUrl, mView,
                    mTag);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The result tells MediaPlayer whether the error was handled; with no listener it is
        // false, the item is cleared, and MediaPlayer goes on to call onCompletion as well.
        stop();
        boolean handled;
        if (mAudioPlayerEventListener != null) {
            handled = mAudioPlayerEventListener.onError(mp, what, extra, mUrl, mView,
                    mTag);
        } else {
            handled = false;
            resetData();
        }
        return handled;
    }
}
