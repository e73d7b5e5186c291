/*
 * Shows swipeable intro pages, one per entry in images, with a dot that slides as the user swipes,
 * plus buttons that lead to login or registration. initValue inflates every page up front and
 * fills its text and color. It then measures the first dot to get the step width and attaches the
 * adapter and a scroll listener. MyPagerAdapter sets a page's background image when the page is
 * added and clears it when the page is removed. descOnes, descTwos and colors are indexed by the
 * same page number as images, so they must be at least as long.
 */
package com.norlavex.client.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.norlavex.client.R;
import com.norlavex.client.ui.KDBaseActivity;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.TrackUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动引导页
 *
 */
public class WelcomeActivity extends KDBaseActivity {

    @InjectView(R.id.vPager)
    protected ViewPager myPager;
    @InjectView(R.id.rl_scroll_dot)
    protected RelativeLayout rlScrollDot;
    @InjectView(R.id.iv_first_dot)
    protected ImageView ivFirstDot;

    private List<View> mListViews;
    /**
     * Holds the most recently inflated page; initValue reuses it as its loop variable.
     */
    private View layout;
    /**
     * The distance in pixels the dot moves for one page: the measured dot width plus the left
     * padding, set in loadImageDot.
     */
    private int titleMoveWidth;
    private final int[] images = new int[]{
                R.drawable.welcome_bg_1,
                R.drawable.welcome_bg_2,
                R.drawable.welcome_bg_3,
                R.drawable.welcome_bg_4,
    };

    private final int[] descOnes = new int[]{
            R.string.welcome_first_desc_1,
            R.string.welcome_second_desc_1,
            R.string.welcome_third_desc_1,
            R.string.welcome_forth_desc_1
    };

    private final int[] descTwos = new int[]{
            R.string.welcome_first_desc_2,
            R.string.welcome_second_desc_2,
            R.string.welcome_third_desc_2,
            R.string.welcome_forth_desc_2
    };
    private final int[] colors = new int[]{
            R.color.welcome_green,
            R.color.welcome_blue,
            R.color.welcome_red,
            R.color.welcome_green
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_welcome);
        ButterKnife.inject(this);
        initValue();
    }

    /**
     * 初始化数据
     */
    private void initValue() {
        TextView tvDescOne;
        TextView tvDescTwo;
        TextView tvDescThree;
        int length = images.length;

        for (int i = 0; i < length; i++) {
            layout = LayoutInflater.from(this).inflate(R.layout.welcome_image_item, null);
            tvDescOne = (TextView) layout.findViewById(R.id.tv_welcome_desc_1);
            tvDescTwo = (TextView) layout.findViewById(R.id.tv_welcome_desc_2);
            tvDescThree = (TextView) layout.findViewById(R.id.tv_welcome_desc_3);
            // With four images, pages 0 to 2 right-align the first text and show the second. The
            // last page (i = 3) centres the first text and shows its descTwos string in the third
            // view instead.
            if (i != length - 1) {
                tvDescOne.setText(getResources().getString(descOnes[i]));
                tvDescTwo.setText(getResources().getString(descTwos[i]));
                tvDescOne.setGravity(Gravity.RIGHT);
                tvDescTwo.setVisibility(View.VISIBLE);
                tvDescThree.setVisibility(View.GONE);
            } else {
                tvDescOne.setText(getResources().getString(descOnes[i]));
                tvDescThree.setText(getResources().getString(descTwos[i]));
                tvDescOne.setGravity(Gravity.CENTER);
                tvDescTwo.setVisibility(View.GONE);
                tvDescThree.setVisibility(View.VISIBLE);
            }
            // The color is applied even on the last page, where this view is hidden.
            tvDescTwo.setTextColor(getResources().getColor(colors[i]));
            if (mListViews == null) {
                mListViews = new ArrayList<View>();
            }
            mListViews.add(layout);
        }
        // titleMoveWidth is computed here, before the scroll listener that reads it is attached.
        loadImageDot();
        myPager.setAdapter(new MyPagerAdapter(mListViews));
        myPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Negative x shifts the dots right. With titleMoveWidth 30, page 1 and offset 0.5,
                // x is -30 - 15 = -45, so the dot sits halfway between the second and third
                // positions.
                rlScrollDot.scrollTo(-arg0 * titleMoveWidth - Math.round(titleMoveWidth * arg1), 0);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageSelected(int arg0) {

            }
        });
    }

    @OnClick(R.id.btn_login)
    protected void onLoginClick(TextView v) {
        Intent intent = new Intent();
        intent.setClass(this, XauthLoginActivity.class);
        startActivity(intent);
        finish(false);
        // Called straight after startActivity and finish, so the animation applies to this switch.
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.alpha_out);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btn_Registered)
    protected void onRegisteredClick(TextView v) {
        Bundle bundle = new Bundle();
        bundle.putInt("FromType", 0);
        ActivityIntentTools.gotoActivityNotFinishWithBundle(this,
                RegisterActivity.class, bundle);
        TrackUtil.traceEvent(this, TrackUtil.REGISTERMODULE_OPEN_WELCOME);
    }

    class MyPagerAdapter extends PagerAdapter {

        public List<View> mListViews;

        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        public void setData(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged
            // and rebuild it.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {

            if (getCount() > 1) {
                ImageView image = (ImageView) mListViews.get(arg1).findViewById(R.id.iv_welcome_bg);
                // Clearing the image drops the page's drawable while it is off screen;
                // instantiateItem sets it again when the page returns.
                image.setImageResource(0);
                ((ViewPager) arg0).removeView(mListViews.get(arg1));
            }
        }

        @Override
        public void finishUpdate(View arg0) {

        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ImageView image = (ImageView) mListViews.get(arg1).findViewById(R.id.iv_welcome_bg);
            // The image comes from images at the same position, so the page order in mListViews
            // must follow the images array.
            image.setImageResource(images[arg1]);
            ((ViewPager) arg0).addView(mListViews.get(arg1));
            return mListViews.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // A match holds because instantiateItem returns the page view itself as the key.
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }

    }

    public void loadImageDot() {
        final int leftPaddingDot = getResources().getDimensionPixelSize(R.dimen.common_space_size2_small);

        // Passing 0 for both specs measures unconstrained, so the width is known before any layout
        // pass.
        ivFirstDot.measure(0, 0);
        // For example, a 20 px dot plus 10 px padding gives a step of 30 px per page.
        titleMoveWidth = ivFirstDot.getMeasuredWidth() + leftPaddingDot;
    }
}
