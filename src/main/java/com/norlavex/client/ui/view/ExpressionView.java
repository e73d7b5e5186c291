/*
 * Drives an emoji panel that sits below a text field and trades places with the soft keyboard. The
 * constructor finds the panel and pager in the activity and sizes a 7-column grid. It then builds
 * one GridView page per 20 emoji plus a delete cell, and adds one dot per page. A global layout
 * listener compares the root view's height with the largest height seen: a drop of 100 px or more
 * counts as the keyboard being up and hides the panel. A show() requested during that time is
 * carried out 120 ms after the height returns. recycle removes that listener.
 */
package com.norlavex.client.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norlavex.client.R;
import com.norlavex.client.ui.adapter.MyPagerAdapter;
import com.norlavex.client.ui.adapter.SmileImageAdapter;
import com.norlavex.client.util.ExpressionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpressionView {

    private View.OnClickListener mDeleteClickListener;

    /**
     * Seven columns by three rows give 21 cells per page: 20 emoji plus one delete cell.
     */
    private final int mColumn = 7;
    private final int mHorSpace = 0;
    private final int mVerSpace = 0;
    private final int mItemPerPage = 21;
    private final int mSmilePerPage = 20;

    /**
     * Cell size in pixels; cells are square. A width of 0 also means initLayout has not run yet.
     */
    private int mItemW = 0;
    private int mItemH = 0;

    /**
     * Page count set by createListView; initDotLayout makes one dot per page.
     */
    private int mPages = 0;

    private LinearLayout lyParentLayout;

    /**
     * Stays 0 until the first global layout records the root height. The largest height seen is
     * the baseline for a closed keyboard.
     */
    private int mRootViewOrgHeight = 0;

    private EditText mInputEditText;

    private ViewPager mPager;

    private Activity actParentActivity;

    private View vRootView;

    private OnExpressionStatusChangeListener mOnExpressionStatusChangeListener;

    public void setOnExpressionStatusChangeListener(OnExpressionStatusChangeListener mOnExpressionStatusChangeListener) {
        this.mOnExpressionStatusChangeListener = mOnExpressionStatusChangeListener;
    }

    /**
     * mShowTip records a show() made while the keyboard was still taking height. mCallBackTip
     * marks that the delayed show has just run, so the layout pass it causes is not reported as
     * the keyboard closing.
     */
    private  boolean mShowTip = false;

    private  boolean mCallBackTip = false;

    public ExpressionView(Activity parentActivity, EditText edit, View rootView) {
        this(parentActivity, edit,rootView, 0);
    }

    /**
     * When an emoji is inserted, this id is passed along with the new text to
     * HighLightEditText.setText.
     */
    private String mGroupId;

    public void setGroupId(String groupId) {
        mGroupId = groupId;
    }

    /**
     * A positive expressionViewHeight forces the panel height, and 0 keeps the layout's own. The
     * activity must already contain the panel, pager and dot views, or this throws a
     * NullPointerException.
     */
    public ExpressionView(Activity parentActivity,
                          EditText edit, View rootView, int expressionViewHeight) {

        actParentActivity = parentActivity;
        lyParentLayout = (LinearLayout) parentActivity
                .findViewById(R.id.status_new_expression_item_layout);

        mPager = (ViewPager) parentActivity
                .findViewById(R.id.status_new_expression_item_vPager);

        mInputEditText = edit;

        // 初始化表情根布局的参数

        initLayout(expressionViewHeight);

        // vRootView is assigned after initLayout. initLayout does not read it, but the layout
        // listener registered next does.
        vRootView = rootView;

        // The listener is added on the panel's tree observer but measures vRootView, and it stays
        // registered until recycle.
        ViewTreeObserver observer = lyParentLayout.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    // Tracks root view height changes to sync the expression panel with the soft keyboard
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The baseline is the largest height seen so far, so a keyboard already up on the
            // first layout does not leave a smaller baseline.
            if (mRootViewOrgHeight < vRootView.getMeasuredHeight()) {
                mRootViewOrgHeight = vRootView.getMeasuredHeight();
            }
            if (mRootViewOrgHeight > 0) {
                if (isEqualsOrg()) {
                    if (mShowTip) {
                        mShowTip = false;
                        // The panel is shown 120 ms later rather than at once. mCallBackTip then
                        // lets the layout pass caused by showing the panel skip the
                        // onInputManagerChange(false) report.
                        lyParentLayout.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mCallBackTip = true;
                                lyParentLayout.setVisibility(View.VISIBLE);
                                if (mOnExpressionStatusChangeListener != null) {
                                    mOnExpressionStatusChangeListener.onChange(true);
                                    mOnExpressionStatusChangeListener.onInputManagerChange(true);
                                }
                            }
                        }, 120);
                    } else {
                        // With neither flag set, a return to the baseline while the panel is
                        // hidden reports the keyboard as gone through onInputManagerChange(false).
                        if (!mCallBackTip) {
                            if (mOnExpressionStatusChangeListener != null && !isShow()) {
                                mOnExpressionStatusChangeListener.onInputManagerChange(false);
                            }
                        } else {
                            mCallBackTip = false;
                        }
                    }
                } else {
                    // A height 100 px or more below the baseline hides the panel and reports
                    // onChange(false) and onInputManagerChange(true).
                    lyParentLayout.setVisibility(View.GONE);
                    if (mOnExpressionStatusChangeListener != null) {
                        mOnExpressionStatusChangeListener.onChange(false);
                    }
                    if (mOnExpressionStatusChangeListener != null) {
                        mOnExpressionStatusChangeListener.onInputManagerChange(true);
                    }
                }
            }
        }
    };

    private boolean isEqualsOrg() {
        // Heights within 99 px of the baseline count as equal. With a baseline of 1800, a height
        // of 1750 differs by 50 and is equal; 1100 differs by 700 and is not.
        if (Math.abs(mRootViewOrgHeight - vRootView.getMeasuredHeight()) < 100)
            return true;
        else
            return false;
    }

    @SuppressLint("NewApi")
    public void recycle() {
        // Only API 16 exactly takes removeOnGlobalLayoutListener. Every other level uses the older
        // removeGlobalOnLayoutListener name, which the framework keeps as deprecated.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
            lyParentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        } else {
            lyParentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
        }
    }

    private void initLayout(int h) {
        // The body runs once per instance, while mItemW is still 0. A positive passed height is
        // applied to the panel before h is reused for the pager height.
        if (mItemW == 0) {
            DisplayMetrics screenDm = actParentActivity.getResources().getDisplayMetrics();

            int w = screenDm.widthPixels;
            if (h > 0) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
                lyParentLayout.setLayoutParams(lp);
            }

            // form item size
            mItemW = (w - mPager.getPaddingLeft() - mPager.getPaddingRight() + mHorSpace)
                    / mColumn;
            mItemH = mItemW;

            // The height is three rows of square cells plus the gaps between them, then the pager
            // padding. With 154 px cells that is 462 px before padding.
            h = mItemH * 3 + mVerSpace * (3 - 1);
            h = mPager.getPaddingTop() + mPager.getPaddingBottom() + h;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
            mPager.setLayoutParams(lp);

            // init viewpager
            ArrayList<View> listViews = createListView();
            initPager(listViews);
            initDotLayout(); // 初始化下面点的状态

            // 初始化选中的点
            loadImageDot(0);
        }
    }

    public void setDeleteOnClickListener(View.OnClickListener deleteClickListener) {
        mDeleteClickListener = deleteClickListener;
    }

    public boolean isShow() {
        // The panel counts as shown only when VISIBLE; INVISIBLE and GONE both count as hidden.
        return lyParentLayout.getVisibility() == View.VISIBLE;
    }

    public void show() {
        if (!isShow()) {
            // Uses the listener's 100 px tolerance. A larger difference defers the show through
            // mShowTip.
            if (isEqualsOrg()) {
                lyParentLayout.setVisibility(View.VISIBLE);
                if (mOnExpressionStatusChangeListener != null) {
                    mOnExpressionStatusChangeListener.onChange(true);
                }
            } else {
                mShowTip = true;
            }
        }
    }

    public void hide() {
        // Unlike show, this hides at once and does not clear a pending mShowTip. A show requested
        // earlier can therefore still appear when the height returns.
        lyParentLayout.setVisibility(View.GONE);
        if (mOnExpressionStatusChangeListener != null) {
            mOnExpressionStatusChangeListener.onChange(false);
        }
    }

    // 创建多少个表情图标
    private ArrayList<View> createListView() {
        // Counts every name, since pages index the full name list. For example, 45 emoji / 20 =
        // 2.25, rounded up to 3 pages.
        mPages = (int) Math.ceil(ExpressionUtil.smileId.length / (float) mSmilePerPage);

        ArrayList<View> listViews = new ArrayList<View>();
        for (int i = 0; i < mPages; i++) {
            GridView gridView = createGridView(i, mInputEditText);
            gridView.setHorizontalSpacing(mHorSpace);
            gridView.setVerticalSpacing(mVerSpace);
            gridView.setNumColumns(mColumn);
            listViews.add(gridView);
        }
        return listViews;
    }

    private void initPager(ArrayList<View> listViews) {
        mPager.setAdapter(new MyPagerAdapter(actParentActivity, listViews));
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                loadImageDot(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        mPager.setCurrentItem(0);
    }

    public void loadImageDot(int index) {
        // Marks the dot at index yellow and every other dot gray, so an index outside the dot
        // count leaves them all gray. Every child of the dot row must be an ImageView.
        LinearLayout point = (LinearLayout) actParentActivity
                .findViewById(R.id.status_new_expression_item_imageDot);
        for (int i = 0; i < point.getChildCount(); i++) {
            if (i == index) {
                ((ImageView) point.getChildAt(i))
                        .setImageResource(R.drawable.img_circle_point_yellow_small);
            } else {
                ((ImageView) point.getChildAt(i))
                        .setImageResource(R.drawable.img_circle_point_gray_small);
            }
        }
    }

    private void initDotLayout() {
        // 添加点点之前要删除所有的点点
        LinearLayout point = (LinearLayout) actParentActivity
                .findViewById(R.id.status_new_expression_item_imageDot);
        point.removeAllViews();

        // Each dot is square, sized to the yellow drawable's intrinsic width, with half that width
        // as a margin on both sides, so neighbouring dots sit one width apart.
        int w = actParentActivity.getResources()
                .getDrawable(R.drawable.img_circle_point_yellow_small)
                .getIntrinsicWidth();
        ImageView[] imageShows = new ImageView[mPages];
        for (int i = 0; i < mPages; i++) {
            imageShows[i] = new ImageView(actParentActivity);
            LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
                    w, w);
            margin.setMargins(w / 2, 0, w / 2, 0);
            imageShows[i].setLayoutParams(margin);
            point.addView(imageShows[i]);
        }
    }

    /**
     * Maps every emoji name to its drawable id by reading the static R.drawable field of the same
     * name through reflection, and stores the id under the key "image". A name with no such field
     * is printed and skipped, so the list can be shorter than smileId.
     */
    public static List<Map<String, Object>> getEmotions() {
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

        for (int i = 0; i < ExpressionUtil.smileId.length; i++) {
            try {
                int imgId = Integer.parseInt(R.drawable.class.getDeclaredField(
                        ExpressionUtil.smileId[i]).get(null).toString());

                Map<String, Object> listItem = new HashMap<String, Object>();
                listItem.put("image", imgId);
                listItems.add(listItem);

            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return listItems;
    }

    private GridView createGridView(final int index, final EditText edit) {
        GridView gridView = new GridView(actParentActivity);
        // The last page holds the remainder. With 45 names, page 2 gets 45 % 20 = 5 cells while
        // pages 0 and 1 get 20; when the count is a multiple of 20, every page gets 20.
        int len = (index + 1) * mSmilePerPage > ExpressionUtil.smileId.length ?
                (ExpressionUtil.smileId.length % mSmilePerPage) : mSmilePerPage;
        // One extra slot at the end holds the delete icon, making at most 21 cells, which fills
        // the 7 by 3 grid.
        int[] imgId = new int[len + 1];
        for (int i = 0; i < len; i++) {
            try {
                int id = index * mSmilePerPage + i;
                // A name with no matching drawable field is printed and leaves 0 in its slot.
                imgId[i] = Integer.parseInt(R.drawable.class.getDeclaredField(
                        ExpressionUtil.smileId[id]).get(null)
                        .toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        imgId[len] = R.drawable.status_btn_delete_normal;

        SmileImageAdapter smileImageAdapter = new SmileImageAdapter(actParentActivity, imgId);
        smileImageAdapter.setItemWH(mItemW, mItemH);
        gridView.setAdapter(smileImageAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                // The last cell is the delete button and goes to mDeleteClickListener. Any other
                // position maps back into the name list, so page 2, position 5 is entry 45.
                if (position < parent.getAdapter().getCount() - 1) {
                    int id = index * mSmilePerPage + position;

                    String emojiText = ExpressionUtil.smileText[id];

                    StringBuffer contentBuffer = new StringBuffer(edit.getText().toString());
                    // The emoji text is inserted at the cursor end. getExpressionString then
                    // re-parses the whole text with the bracketed-token pattern into a
                    // SpannableString and a cursor position, and that position becomes the new
                    // selection.
                    int selection = edit.getSelectionEnd();
                    contentBuffer.insert(selection, emojiText);
                    ExpressionUtil.ExpressionSelection expressionSelection = ExpressionUtil
                            .getExpressionString(actParentActivity, contentBuffer.toString(), "\\[\\S*?\\]", selection);
                    SpannableString spannableString = expressionSelection.mSpannalbeString;
                    // A HighLightEditText gets the group id along with the text; any other
                    // EditText gets a plain setText.
                    if (edit instanceof HighLightEditText) {
                        ((HighLightEditText) edit).setText(spannableString, mGroupId);
                    } else {
                        edit.setText(spannableString);
                    }
                    edit.setSelection(expressionSelection.selection);
                } else {
                    if (mDeleteClickListener != null) {
                        mDeleteClickListener.onClick(view);
                    }
                }
            }
        });

        return gridView;
    }

    public interface OnExpressionStatusChangeListener {
        void onChange(boolean status);

        void onInputManagerChange(boolean isShow);
    }
}
