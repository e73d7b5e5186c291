package com.melvenix.android.base;

import android.support.v4.app.FragmentActivity;

/**
 * Root of KDBaseActivity. A FragmentActivity, so its screens can host support fragments and
 * dialogs under any theme; KDBaseActivity hides the window title itself.
 */
public class BaseActivity extends FragmentActivity {
}
