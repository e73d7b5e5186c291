package com.melvenix.android.base;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Root of KDBaseFragment. Keeps the host activity in mActivity from onAttach on; the host of a
 * support fragment is always a FragmentActivity.
 */
public class BaseFragment extends Fragment {
    protected FragmentActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (FragmentActivity) activity;
    }
}
