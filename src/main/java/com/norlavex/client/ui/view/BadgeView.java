package com.norlavex.client.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small badge drawn over a target view: a count, a dot, a check mark or a picture. The target
 * is moved into a FrameLayout in its place that also holds the badge; the badge starts hidden.
 */
public class BadgeView extends TextView {
    private static final int POSITION_TOP_LEFT = 1;
    private static final int POSITION_TOP_RIGHT = 2;
    private static final int POSITION_BOTTOM_LEFT = 3;
    private static final int POSITION_BOTTOM_RIGHT = 4;

    private static final int BADGE_COLOR = Color.parseColor("#F54F4F");
    private static final int MARK_COLOR = Color.parseColor("#3CBAFF");
    private static final String MARK_TEXT = "\u2713";

    public BadgeView(Context context, View target) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setVisibility(View.GONE);
        applyTo(target);
        setBadgePosition(POSITION_TOP_RIGHT);
    }

    private void applyTo(View target) {
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, lp);
        container.addView(target, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        container.addView(this);
    }

    /**
     * 1 top left, 2 top right, 3 bottom left, 4 bottom right, anything else centre.
     */
    public void setBadgePosition(int position) {
        int gravity;
        switch (position) {
            case POSITION_TOP_LEFT:
                gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case POSITION_TOP_RIGHT:
                gravity = Gravity.RIGHT | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            default:
                gravity = Gravity.CENTER;
                break;
        }
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
    }

    /**
     * Shows the current text at normal size.
     */
    public void show() {
        showBadge(12, 20, BADGE_COLOR);
    }

    /**
     * Shows the picture alone, without text.
     */
    public void show(int drawableResId) {
        setText("");
        setBackgroundResource(drawableResId);
        setVisibility(View.VISIBLE);
    }

    public void showMiddleNumber() {
        showBadge(11, 18, BADGE_COLOR);
    }

    public void showSmallNumber() {
        showBadge(9, 14, BADGE_COLOR);
    }

    /**
     * A red dot without text.
     */
    public void showOnlyIcon() {
        setText("");
        showBadge(0, 8, BADGE_COLOR);
    }

    /**
     * A check mark, e.g. on the chosen item.
     */
    public void showMark() {
        setText(MARK_TEXT);
        showBadge(12, 20, MARK_COLOR);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private void showBadge(float textSizeSp, int sizeDp, int color) {
        int size = dp(sizeDp);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(size / 2f);
        setBackgroundDrawable(background);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        setMinWidth(size);
        setMinHeight(size);
        setPadding(dp(4), 0, dp(4), 0);
        if (getText().length() == 0) {
            // A dot is exactly size x size.
            setPadding(0, 0, 0, 0);
        }
        setVisibility(View.VISIBLE);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
