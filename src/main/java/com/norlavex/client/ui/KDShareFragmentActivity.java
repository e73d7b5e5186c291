/*
 * Abstract portrait activity that inflates its layout from getLayoutId, installs an optional
 * TitleBar as the support action bar and then calls initTitleBar. It tracks returns from the
 * background like the other bases: onStop sets isHomeBack when the app is backgrounded, and the
 * next onResume logs APP_START, readies push when auto-push is on, and clears the flag. Exits
 * animate left to right unless finish(false) is used. The fragment helpers each open and commit
 * one transaction on the support fragment manager.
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
import com.norlavex.client.ui.view.TitleBar;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;

/**
 * fragment application
 */
public abstract class KDShareFragmentActivity extends AppCompatActivity {
    /**
     * Cleared at the end of onResume, so any check must happen before that point.
     */
    private boolean isHomeBack;

    protected TitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Content is set here, so a subclass's onCreate can find views right after calling super.
        setContentView(getLayoutId());
        mTitleBar = (TitleBar) findViewById(R.id.tb_header_toolbar);
        // The toolbar view is optional; when it is absent, mTitleBar stays null and initTitleBar
        // overrides must handle that.
        if (mTitleBar != null) {
            setSupportActionBar(mTitleBar);
        }
        // Runs after mTitleBar is assigned and installed, so overrides can configure it.
        initTitleBar();
    }

    protected abstract int getLayoutId();

    @Override
    public void finish() {
        // Plain finish always animates; finish(false) closes the activity without the custom
        // transition.
        finish(true);
    }

    protected void finish(boolean animate) {
        super.finish();
        if (animate) {
            // Must come directly after finish to replace the default exit animation.
            overridePendingTransition(R.anim.left_to_right_in,R.anim.left_to_right_out);
        }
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

    /**
     * A subclass's onResume sees true only if it reads this before calling super.onResume.
     */
    public boolean isHomeMainBack() {
        return isHomeBack;
    }

    /**
     * Title 初始化
     */
    protected void initTitleBar() {

    }

    public TitleBar getTitleBar() {
        return mTitleBar;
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
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Adds without a back-stack entry, so pressing Back leaves the fragment in place.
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
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // With no container id, the fragment is added without a place for its view and can be
        // found by its tag.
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
        // Lets Back pop this fragment off again.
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
        // Removing any fragment with the same tag in the same transaction leaves only f under that
        // tag after the commit.
        Fragment currentFragment = getFragment(tag);
        if (anim) {
            // Slides in from the left here, the opposite side from the KDBaseFragmentActivity
            // version.
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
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
        // The same instance means there is nothing to switch.
        if (orgF == newF) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // 添加切换动画(可根据position 判断最新 显示的fragment 在左侧还是右侧来决定播放哪个动画）
        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        // Hidden fragments stay added and keep their state for a later show.
        if (orgF != null && orgF.isAdded()) {
            ft.hide(orgF);
        }
        if (newF != null) {
            // New fragments are added once under newFTag, and later switches only show them.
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
        // Hides and shows without setting any custom animation.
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
