package com.norlavex.client.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlavex.client.R;

/**
 * List footer for paging: hidden when Idle, a spinner while Loading, an end note at TheEnd.
 * getView() is what the list adds with addFooterView.
 */
public class LoadingFooter {

    public enum State {
        Idle, Loading, TheEnd
    }

    private final View mView;
    private final View mContent;
    private final ProgressBar mProgress;
    private final TextView mText;
    private State mState = State.Idle;
    // Not the view's own post, which waits while the footer is scrolled off and detached
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public LoadingFooter(Context context) {
        mView = LayoutInflater.from(context).inflate(R.layout.view_loading_footer, null);
        mContent = mView.findViewById(R.id.ll_loading_footer);
        mProgress = (ProgressBar) mView.findViewById(R.id.pb_loading_footer);
        mText = (TextView) mView.findViewById(R.id.tv_loading_footer);
    }

    public View getView() {
        return mView;
    }

    public State getState() {
        return mState;
    }

    /**
     * Sets the state after delay milliseconds; getState() keeps the old state until then.
     */
    public void setState(final State state, long delay) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(state);
            }
        }, delay);
    }

    public void setState(State state) {
        mState = state;
        switch (state) {
            case Loading:
                mContent.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.VISIBLE);
                mText.setText(R.string.ui_loading_footer_loading);
                break;
            case TheEnd:
                mContent.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.GONE);
                mText.setText(R.string.ui_loading_footer_end);
                break;
            default:
                // Only the inner content hides, so the footer keeps no height in the list.
                mContent.setVisibility(View.GONE);
                break;
        }
    }
}
