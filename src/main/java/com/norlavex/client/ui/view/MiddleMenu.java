/*
 * Shows a six-button radial menu in a popup that covers the screen below the status bar. The
 * constructor builds the popup and the ComposerLayout and wires three click paths. Tapping the
 * backdrop collapses the menu and then dismisses the popup, and any dismissal collapses the menu.
 * Each button click is turned into an index from 0 to 5 and passed to the registered listener.
 * show() opens the popup and expands the menu 100 ms later. The context passed in must be an
 * Activity.
 */
package com.norlavex.client.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.norlavex.client.R;
import com.norlavex.client.ui.view.PathMenu.ComposerLayout;
import com.norlavex.client.util.ToastUtils;

public class MiddleMenu {
    private PopupWindow mPopupWindow;
    private View mRootView;
    private Context mContext;
    private Screen mScreen;
    private boolean isShow = false;
    private RelativeLayout mRelativeLayout;
    private ComposerLayout clayout;
    private OnMiddleMenuListener onMiddleMenuListener;

    public MiddleMenu(Context context, View view) {
        mContext = context;
        mRootView = view;
        // Screen reads the window manager, so a context that is not an Activity throws
        // ClassCastException here.
        mScreen = new Screen((Activity) mContext);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popView = inflater.inflate(R.layout.middle_menu, null, false);
        // The popup fills the screen minus the status bar, e.g. 1920 - 72 = 1848 px tall. Passing
        // true makes it focusable, so it receives the back key.
        mPopupWindow = new PopupWindow(popView, mScreen.getWidth(), mScreen.getHeight() - getStatusBarHeight(),
                true);
        // A non-null background lets the popup react to outside touches and the back key on older
        // platform versions.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mRelativeLayout = (RelativeLayout) popView.findViewById(R.id.rl_middle_menu);
        // This only runs after the constructor has returned, so clayout is assigned by then.
        mRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup closes only once the collapse animation reports completion, so the
                // animation stays visible.
                clayout.collapse(new ComposerLayout.CollapseListener() {
                    @Override
                    public void collapseDone() {
                        mPopupWindow.dismiss();
                    }
                });
            }
        });
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Toast);
        // The back key and outside touches dismiss the popup directly; the menu is collapsed then
        // too, so the next show() opens it.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                clayout.collapse();
            }
        });

        clayout = (ComposerLayout) popView.findViewById(R.id.test);

        // There are six icons, and the last two use the same drawable. The menu is anchored at the
        // bottom centre with a radius of a third of the screen width, e.g. 1080 / 3 = 360 px. The
        // final 300 is passed through unchanged.
        clayout.init(new int[]{R.drawable.composer_camera, R.drawable.composer_music,
                        R.drawable.composer_place, R.drawable.composer_thought, R.drawable.composer_with,
                        R.drawable.composer_with},
                R.drawable.composer_button,
                R.drawable.composer_icn_plus,
                ComposerLayout.CENTERBOTTOM,
                mScreen.width / 3,
                300);

        View.OnClickListener clickit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, every button only shows a toast.
                if (onMiddleMenuListener == null) {
                    ToastUtils.showMessage(mContext, "响应还没写哦");
                } else {
                    // menu button ids start at 100, in the order of the icons above
                    switch (v.getId()) {
                        // Each id maps to its index as id minus 100. Ids outside 100 to 105 match
                        // no case and are ignored.
                        case 100:
                            onMiddleMenuListener.onMiddleMenuClick(0);
                            break;
                        case 101:
                            onMiddleMenuListener.onMiddleMenuClick(1);
                            break;
                        case 102:
                            onMiddleMenuListener.onMiddleMenuClick(2);
                            break;
                        case 103:
                            onMiddleMenuListener.onMiddleMenuClick(3);
                            break;
                        case 104:
                            onMiddleMenuListener.onMiddleMenuClick(4);
                            break;
                        case 105:
                            onMiddleMenuListener.onMiddleMenuClick(5);
                            break;
                    }
                }
            }
        };

        clayout.setButtonsOnClickListener(clickit);
    }

    public void show() {
        if (mPopupWindow != null) {
            // Placing the popup at y = status bar height with NO_GRAVITY puts its top edge just
            // below the status bar. This matches the height taken off in the constructor.
            mPopupWindow.showAtLocation(mRootView, Gravity.NO_GRAVITY, 0, getStatusBarHeight());
            // The Handler posts to the calling thread's Looper, so show() must run on a thread
            // that has one. toggle() expects a collapsed menu; every dismissal collapses it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The menu expands 100 ms after the popup is shown.
                    clayout.toggle();
                }
            }, 100);
        }
    }

    /**
     * Unlike a backdrop tap, this closes the popup at once without waiting for the collapse
     * animation.
     */
    public void hide() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            clayout.collapse();
        }
    }

    public void setOnMiddleMenuListener(OnMiddleMenuListener onMiddleMenuListener) {
        this.onMiddleMenuListener = onMiddleMenuListener;
    }

    public interface OnMiddleMenuListener {
        /**
         * which is the zero-based position of the icon passed to clayout.init.
         */
        void onMiddleMenuClick(int which);
    }

    /**
     * Holds the display size in pixels as read once at construction, so it does not follow a later
     * rotation.
     */
    class Screen {
        private int width;
        private int height;

        public Screen(Activity context) {
            super();
            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            width = dm.widthPixels;
            height = dm.heightPixels;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        @Override
        public String toString() {
            return "Screen{" +
                    "width=" + width +
                    ", height=" + height +
                    '}';
        }
    }

    /**
     * Looks up the platform dimension named status_bar_height. getIdentifier returns 0 when no
     * such resource exists, so the result is then 0 px. This is called in the constructor and
     * again on each show().
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = mContext.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
