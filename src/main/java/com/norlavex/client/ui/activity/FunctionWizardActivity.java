/*
 * Shows a slideshow with one page per drawable in images before the home screen. initValue
 * inflates one page view per drawable and shows the login button only on the last page. Each
 * button gets a click handler that opens HomeFragmentActivity and finishes this screen.
 * MyPagerAdapter loads each page's image when the pager adds it and clears it when the page is
 * removed. myPageChangeListener redraws the row of dots under the pager, using the shared position
 * field to mark the current page.
 */
package com.norlavex.client.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norlavex.client.R;
import com.norlavex.client.ui.KDBaseActivity;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.List;

public class FunctionWizardActivity extends KDBaseActivity {

    ViewPager myPager; // 页卡内容
    /**
     * The order here is the page order, and its length sets the number of pages and dots.
     */
    private final int[] images = new int[]{R.drawable.teach_1,
            R.drawable.teach_2, R.drawable.teach_3, R.drawable.teach_4, R.drawable.teach_5};
    List<View> mListViews; // Tab页面列表
    View personView;
    View layout;
    LayoutInflater inflater;
    /**
     * Index of the page whose dot is highlighted; only onPageSelected changes it.
     */
    int position = 0;
    boolean is_share = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.function_wizard);

        // findViews must run before initValue, which sets the adapter on myPager.
        findViews();
        initListener();
        initValue();
    }
    private void initValue(){
        inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int length = images.length;
        for (int i =0;i<length;i++) {
            // Inflated with no parent, so the pager adapter can attach it later with addView.
            layout = inflater.inflate(R.layout.wizard_image_item,
                    null);
            if(mListViews == null){
                mListViews = new ArrayList<>();
            }
            // With five images, only page index 4 shows the button, though the listener is still
            // attached on every page.
            if (i==length-1){//最后一张图
                layout.findViewById(R.id.login).setVisibility(View.VISIBLE);
            }else{
                layout.findViewById(R.id.login).setVisibility(View.GONE);
            }
            layout.findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTrace.onClickEvent(view);
                    Intent i = new Intent();
                    i.setClass(FunctionWizardActivity.this, HomeFragmentActivity.class);
                    startActivity(i);
                    finish();
                }
            });

            mListViews.add(layout);
        }

        // Draws the dots before any page-change callback, highlighting the first page.
        loadImageDot(0);

        myPager.setAdapter(new MyPagerAdapter(mListViews));
        myPager.setOnPageChangeListener(new myPageChangeListener());
    }
    private void findViews() {

        myPager = (ViewPager) findViewById(R.id.vPager);
    }

    private void initListener() {

    }


    /**
     * 导航图像点
     *
     * @param position 当前选中的页
     */
    public void loadImageDot(int position) {
        int num = images.length;
        LinearLayout point = (LinearLayout) findViewById(R.id.image_dot);
        // Clearing first lets each call rebuild the whole row instead of adding more dots.
        point.removeAllViews();
        for (int index = 0; index < num; index++) {
            ImageView[] dots = new ImageView[num];
            dots[index] = new ImageView(FunctionWizardActivity.this);
            if (index == position) {
                dots[index].setImageResource(R.drawable.reg_img_pdot_press);
            } else {
                dots[index].setImageResource(R.drawable.reg_img_pdot_normal);
            }
            // Padding is given in pixels, not dp.
            dots[index].setPadding(5, 0, 5, 0);
            dots[index].setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            point.addView(dots[index]);
        }
    }

    class MyPagerAdapter extends PagerAdapter {

        public List<View> mListViews;

        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        public void setData(List<View> data) {
            mListViews = data;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {

            // With a single page the view is never removed, so it stays attached.
            if (getCount() > 1) {
                ImageView iv = (ImageView) mListViews.get(arg1).findViewById(R.id.image);
                // Resource 0 clears the image, so off-screen pages drop their drawable until
                // instantiateItem sets it again.
                iv.setImageResource(0);
                ((ViewPager) arg0).removeView(mListViews.get(arg1));
            }

        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {

            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ImageView iv = (ImageView) mListViews.get(arg1).findViewById(R.id.image);
            // Page arg1 gets images[arg1]. This holds because mListViews was built with one view
            // per image, in the same order.
            iv.setImageResource(images[arg1]);
            ((ViewPager) arg0).addView(mListViews.get(arg1));


            return mListViews.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {

            // instantiateItem returns the page view itself, so the key and the view are the same
            // object.
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {

            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

    }

    class myPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // position moves one step toward the selected page. Example: from 0, selecting page 1
            // sets it to 1 and lights the second dot.
            if(position < arg0){
                position+=1;

            }else if(position > arg0){
                position-=1;
            }
            loadImageDot(position);

        }

    }
}
