package com.norlavex.client.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.norlavex.client.R;
import com.norlavex.client.ui.widget.swipeback.SwipeLayout;

/**
 * KDShareFragmentActivity whose window content can be swiped off to the right from the left
 * edge, which finishes the screen. The title bar's left button goes back.
 */
public abstract class SwipeBackFragmentActivity extends KDShareFragmentActivity {
    private static final long SCROLL_FINISH_DURATION = 300;

    // The window content moved into the SwipeLayout
    private View mSwipeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set in super.onCreate, so it can be wrapped right after.
        super.onCreate(savedInstanceState);
        mSwipeView = attachSwipeLayout(this);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // mTitleBar is null for layouts without tb_header_toolbar.
        if (mTitleBar != null) {
            mTitleBar.setLeftBtnIcon(R.drawable.selector_common_btn_back);
            mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * SwipeLayout drags only the child whose id is slide_view, so clearing the id stops the swipe.
     */
    public void setSwipeBackEnable(boolean enable) {
        mSwipeView.setId(enable ? com.norlavex.client.ui.widget.swipeback.R.id.slide_view : View.NO_ID);
    }

    /**
     * Slides the content off to the right, then finishes.
     */
    public void scrollToFinishActivity() {
        mSwipeView.animate()
                .translationX(getResources().getDisplayMetrics().widthPixels)
                .setDuration(SCROLL_FINISH_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
    }

    /**
     * Moves the window's decor child into a SwipeLayout; a finished swipe finishes the activity.
     * Returns the moved view. Also used by SwipeBackActivity.
     */
    static View attachSwipeLayout(final Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        SwipeLayout swipeLayout = new SwipeLayout(activity, content);
        swipeLayout.addView(content);
        decor.addView(swipeLayout);
        swipeLayout.setSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onSwipeStart() {
            }

            @Override
            public void onSwipe(Float percent, SwipeLayout.SwipeState swipeState) {
            }

            @Override
            public void onSwipeFinish() {
                activity.finish();
            }
        });
        return content;
    }
}
