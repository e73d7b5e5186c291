/*
 * Portrait-locked fragment host with the same background-return tracking as the other base
 * activities. When the app is in the background, onStop sets isHomeBack; the next onResume logs
 * APP_START, readies push if auto-push is on, and then clears it. The remaining helpers each open,
 * fill and commit one FragmentTransaction on the support fragment manager, so each call stands
 * alone and its commit runs asynchronously. The changeFragment overloads either replace the
 * fragment held under a tag or switch between instances by hide and show, which keeps hidden
 * fragments alive.
 */
package com.norlavex.client.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.norlavex.client.R;
import com.norlavex.client.push.SharedPushManager;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;

/**
 * fragment application
 */
public class KDBaseFragmentActivity extends AppCompatActivity {
    /**
     * Cleared at the end of every onResume; setIsHomeBack lets callers force or suppress the
     * APP_START path for the next resume.
     */
    private boolean isHomeBack = false;// 是否home键返回

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 初始化界面
     */
    protected void initLayout() {

    }

    /**
     * 初始化监听方法
     */
    protected void initListener() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        TrackUtil.traceActivityrPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        TrackUtil.traceActivityrResume(this);
        if (isHomeBack) {
            TrackUtil.traceEvent(this, TrackUtil.APP_START);
            if (SharedPushManager.isAutoPush()) {
                Log.i("regId", "push on");
                SharedPushManager.sharedPushServiceReady(this);
            }
        }
        isHomeBack = false;
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (ToastUtils.isApplicationInBackground(this)) {
            isHomeBack = true;
        }
    }

    @Override
    public void finish() {
        // Always plays the right-to-left transition, and it takes effect because it comes directly
        // after finish.
        super.finish();
        overridePendingTransition(R.anim.right_to_left_in,R.anim.right_to_left_out);
    }

    public void setIsHomeBack(boolean isHomeBack) {
        this.isHomeBack = isHomeBack;
    }

    /**
     * 添加并显示fragment
     *
     * @param f
     * @param res
     */
    public void addAndShowFragment(Fragment f, int res) {
        // No back-stack entry is added, so pressing Back does not undo this add.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(res, f);
        ft.commit();
    }

    /**
     * 添加fragment
     *
     * @param f
     * @param tag fragmentTag
     */
    public void addFragment(Fragment f, String tag) {
        // Adding with a tag and no container id attaches the fragment without placing its view in
        // the layout; getFragment(tag) finds it later.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(f, tag);
        ft.commit();
    }

    /**
     * 添加并显示fragment
     *
     * @param f
     * @param res
     */
    public void addAndShowFragment(int res, Fragment f, String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(res, f, tag);
        // Recording the transaction on the back stack lets Back pop the fragment off again.
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * 添加并显示fragment
     *
     * @param f
     * @param res
     */
    public void addAndShowFragment(int res, Fragment f, String tag, boolean isAddBack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(res, f, tag);
        // Works like the three-argument add, except that the back-stack entry is optional.
        if (isAddBack) {
            ft.addToBackStack(null);
        }

        ft.commit();
    }

    /**
     * 显示fragment
     *
     * @param f
     */
    public void showFragment(Fragment f) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.show(f);
        ft.commit();
    }

    /**
     * 移除fragment
     *
     * @param f
     */
    public void removeFragment(Fragment f) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.remove(f);
        ft.commit();
    }

    /**
     * attach纳入 fragment
     *
     * @param f
     */
    public void attach(Fragment f) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.attach(f);
        ft.commit();
    }

    /**
     * 进入detach状态
     *
     * @param f
     */
    public void detach(Fragment f) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.detach(f);
        ft.commit();
    }

    /**
     * 根据tag 获取fragment
     *
     * @param tag
     */
    public Fragment getFragment(String tag) {
        // Returns null when no fragment carries that tag, and also when the transaction adding it
        // has not yet executed.
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * 替换新的fragment
     *
     * @param replaceLayoutId 为替换的fragment的id
     * @param f               需要替换的新的fragment
     * @param tag             替换新的fragment的tag，用于在后期树目录中寻找
     */
    public void changeFragment(int replaceLayoutId, Fragment f, String tag, boolean addToBackStack, boolean anim) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Any fragment already under this tag is removed in the same transaction, so after the
        // commit the tag points only at f; with no match, f is simply added.
        Fragment currentFragment = getFragment(tag);
        if (anim) {
            // The animations apply to the remove and add that follow because they are set on the
            // transaction before those operations.
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        if (currentFragment != null) {
            ft.remove(currentFragment);
        }
        ft.add(replaceLayoutId, f, tag);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    /**
     * 以hide的方式切换fragment
     */
    public void changeFragment(int replaceLayoutId, Fragment orgF, Fragment newF, String newFTag) {
        // Switching to the fragment that is already current does nothing, and this includes the
        // case where both are null.
        if (orgF == newF) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // 添加切换动画(可根据position 判断最新 显示的fragment 在左侧还是右侧来决定播放哪个动画）
        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        // Hiding instead of removing keeps the old fragment's state and view, so a later switch
        // back only has to show it.
        if (orgF != null && orgF.isAdded()) {
            ft.hide(orgF);
        }
        if (newF != null) {
            // The first visit adds newF under newFTag and later visits only reveal it, so each
            // fragment is created once in the container.
            if (newF.isAdded()) {
                ft.show(newF);
            } else {
                ft.add(replaceLayoutId, newF, newFTag);
            }
        }
        ft.commit();
    }

    /**
     * 以hide的方式切换fragment
     */
    public void changeFragment(int replaceLayoutId, Fragment orgF, Fragment newF, String newFTag, int oldPosition, int newPosition) {
        if (orgF == newF) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // 添加切换动画(可根据position 判断最新 显示的fragment 在左侧还是右侧来决定播放哪个动画）
        if (newPosition > oldPosition) {
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (newPosition < oldPosition) {
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        }

        if (orgF != null && orgF.isAdded()) {
            ft.hide(orgF);
        }

        if (newF != null) {
            if (newF.isAdded()) {
                ft.show(newF);
            } else {
                ft.add(replaceLayoutId, newF, newFTag);
            }
        }

        ft.commit();
    }

}
