/*
 * Inflates the title-bar layout into a support Toolbar and sends each setter to one child view.
 * Those children are the left and right buttons, the title block with its centre icon and
 * drop-down icon, a second title line, the two-tab title and a bottom dot. The Toolbar's own title
 * is ignored, so text reaches the bar only through the top-title setters. Visibility setters take
 * View.VISIBLE, INVISIBLE or GONE, and the right button is the only one that can fade. Getters
 * hand out the live child views for work the setters don't cover.
 */
package com.norlavex.client.ui.view;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlavex.client.R;

/**
 * Title bar: a left and a right button (icon as background, or text) around a centred title.
 * The centre shows either the title block (title text with optional icons) or "title one", two
 * tab titles that slide with a pager. A Toolbar, so it can be the support action bar.
 */
public class TitleBar extends Toolbar {
    /**
     * Length of the right button's fade in milliseconds, the unit Animation.setDuration expects.
     */
    private static final long ANIM_DURATION = 300;

    private Button btnTopLeft;
    private Button btnTopRight;
    private LinearLayout llTitleLinear;
    private LinearLayout llTopTitleCenter;
    private ImageView ivTopCenterIcon;
    private TextView tvTopTitle;
    private ImageView ivIconDownList;
    private TextView tvTitleTwo;
    private RelativeLayout rlTitleOne;
    private TextView tvTitleAll;
    private TextView tvTitleFocus;
    private ImageView ivBottomDot;

    public TitleBar(Context context) {
        super(context);
        initLayout(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    private void initLayout(Context context) {
        // The inflated bar spans the whole width.
        setContentInsetsAbsolute(0, 0);
        // Must come before the lookups below: only after inflating into this Toolbar are the
        // children found by id.
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this);
        btnTopLeft = (Button) findViewById(R.id.btn_top_left);
        btnTopRight = (Button) findViewById(R.id.btn_top_right);
        llTitleLinear = (LinearLayout) findViewById(R.id.ll_title_linear);
        llTopTitleCenter = (LinearLayout) findViewById(R.id.ll_top_title_center);
        ivTopCenterIcon = (ImageView) findViewById(R.id.iv_top_center_icon);
        tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
        ivIconDownList = (ImageView) findViewById(R.id.iv_icon_down_list);
        tvTitleTwo = (TextView) findViewById(R.id.tv_title_two);
        rlTitleOne = (RelativeLayout) findViewById(R.id.rl_title_one);
        tvTitleAll = (TextView) findViewById(R.id.tv_title_all);
        tvTitleFocus = (TextView) findViewById(R.id.tv_title_focus);
        ivBottomDot = (ImageView) findViewById(R.id.iv_bottom_dot);
    }

    /**
     * The bar shows its own title view (setTopTitle); the title the action bar hands to the
     * Toolbar is not shown.
     */
    @Override
    public void setTitle(CharSequence title) {
    }

    public void setTopTitle(String title) {
        tvTopTitle.setText(title);
    }

    public void setTopTitle(int resid) {
        tvTopTitle.setText(resid);
    }

    public void setTopTitleTextColor(int color) {
        tvTopTitle.setTextColor(color);
    }

    /**
     * Click on the title text with its icons.
     */
    public void setTopTitleClickListener(View.OnClickListener onClick) {
        // Only the inner title line with its icons, while setTitleClickListener covers the larger
        // block around it.
        llTopTitleCenter.setOnClickListener(onClick);
    }

    /**
     * Click on the whole title block.
     */
    public void setTitleClickListener(View.OnClickListener onClick) {
        llTitleLinear.setOnClickListener(onClick);
    }

    public void setTopCenterIcon(int resid) {
        ivTopCenterIcon.setImageResource(resid);
    }

    public void setTopCenterStatus(int visibility) {
        ivTopCenterIcon.setVisibility(visibility);
    }

    public void setIconDownList(int resid) {
        ivIconDownList.setImageResource(resid);
    }

    public void setIconDownListStatus(int visibility) {
        ivIconDownList.setVisibility(visibility);
    }

    /**
     * The live view, so callers can change it beyond what the two setters above do.
     */
    public ImageView getIconDownList() {
        return ivIconDownList;
    }

    public void setTitleTwoStatus(int visibility) {
        tvTitleTwo.setVisibility(visibility);
    }

    public LinearLayout getLinearTitleView() {
        return llTitleLinear;
    }

    public LinearLayout getLlTopTitleCenter() {
        return llTopTitleCenter;
    }

    /**
     * The two-tab title; scrolling it slides the tab titles.
     */
    public RelativeLayout getTitleOne() {
        return rlTitleOne;
    }

    public TextView getTitleAll() {
        return tvTitleAll;
    }

    public TextView getTitleFocus() {
        return tvTitleFocus;
    }

    public void setBottomDotVisibility(int visibility) {
        ivBottomDot.setVisibility(visibility);
    }

    public void setLeftBtnText(int resid) {
        btnTopLeft.setText(resid);
    }

    public void setLeftBtnText(String text) {
        btnTopLeft.setText(text);
    }

    /**
     * Sets the background, not a compound drawable, so the picture is stretched to the button's
     * size and any button text is drawn over it.
     */
    public void setLeftBtnIcon(int resid) {
        btnTopLeft.setBackgroundResource(resid);
    }

    public void setLeftBtnStatus(int visibility) {
        btnTopLeft.setVisibility(visibility);
    }

    public void setLeftBtnEnable(boolean enable) {
        btnTopLeft.setEnabled(enable);
    }

    public void setTopLeftClickListener(View.OnClickListener onClick) {
        btnTopLeft.setOnClickListener(onClick);
    }

    public void setRightBtnText(int resid) {
        btnTopRight.setText(resid);
    }

    public void setRightBtnText(String text) {
        btnTopRight.setText(text);
    }

    public void setRightBtnTextColor(int color) {
        btnTopRight.setTextColor(color);
    }

    /**
     * Takes a color or color selector resource.
     */
    public void setRightBtnTextColorResource(int resid) {
        btnTopRight.setTextColor(getResources().getColorStateList(resid));
    }

    public void setRightBtnIcon(int resid) {
        btnTopRight.setBackgroundResource(resid);
    }

    public void setRightBtnStatus(int visibility) {
        btnTopRight.setVisibility(visibility);
    }

    /**
     * Like setRightBtnStatus, fading the button in or out when its visibility changes.
     */
    public void setRightBtnStatusWithAnim(int visibility) {
        // A call with the visibility the button already has skips the fade, so repeated calls
        // don't replay it; VISIBLE passed to a VISIBLE button just falls through to the set below.
        if (btnTopRight.getVisibility() != visibility) {
            boolean show = visibility == View.VISIBLE;
            // Only VISIBLE counts as showing, so a VISIBLE button set to GONE or INVISIBLE fades
            // alpha from 1 to 0 over 300 ms, and a GONE one set to VISIBLE fades from 0 to 1.
            Animation fade = new AlphaAnimation(show ? 0f : 1f, show ? 1f : 0f);
            fade.setDuration(ANIM_DURATION);
            btnTopRight.startAnimation(fade);
        }
        // Always applied, fade or not, so the button's state matches the argument once the call
        // returns.
        btnTopRight.setVisibility(visibility);
    }

    public void setRightBtnEnable(boolean enable) {
        btnTopRight.setEnabled(enable);
    }

    public void setTopRightClickListener(View.OnClickListener onClick) {
        btnTopRight.setOnClickListener(onClick);
    }

    public Button getTopRigthBtn() {
        return btnTopRight;
    }
}
