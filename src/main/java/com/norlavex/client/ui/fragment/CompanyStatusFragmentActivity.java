/*
 * Hosts one timeline at a time in a container and swaps fragments when the user picks a type from
 * a dialog opened by tapping the title. The starting category comes from the launching intent.
 * changeTimelineType is the single path that stores the category, updates the title through
 * changeTitleBarTitle and replaces the fragment. mTimelineTypesIndex tracks the selected dialog
 * entry and is kept in step with mCategory by changeTitleBarTitle. A send-failure tip is shown or
 * hidden by StatusSendFailedEvent events received after registration in onCreate.
 */
package com.norlavex.client.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.norlavex.client.R;
import com.norlavex.client.dailog.DialogTimelineType;
import com.norlavex.client.data.StatusCategory;
import com.norlavex.client.event.StatusSendFailedEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.activity.StatusNewActivity;
import com.norlavex.client.ui.view.SendFailedTipView;
import com.norlavex.client.ui.view.TimelineTypesView;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.DebugTool;

public class CompanyStatusFragmentActivity extends SwipeBackFragmentActivity {
    public static final String INTENT_NEED_REFRESH = "intent_need_refresh";
    public static final String INTENT_CATEGORY_TYPE = "intent_category_type";
    public static final String INTENT_IS_COMPANY_STATUS_ONLY = "intent_is_company_status_only";

    /**
     * This is the category used when the intent names no known one. publicTimeline has no branch
     * in changeTitleBarTitle, so the title gets no icon and mTimelineTypesIndex stays at 0.
     */
    private StatusCategory mCategory = StatusCategory.publicTimeline;
    private boolean isNeedRefresh = false;

    /**
     * Dialog entry index: 0 company, 1 follow, 2 discussion, 3 bulletin, as used by the click
     * handlers and changeTitleBarTitle.
     */
    private int mTimelineTypesIndex = 0;
    private SendFailedTipView rlCompanySendFailedTip;
    /**
     * Created on the first title tap and reused afterwards.
     */
    private DialogTimelineType typeDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are found first, so the tip exists before any event can arrive. The intent is read
        // before the first changeTimelineType, so that call uses the requested category.
        initFindViews();
        getValuesIntent();
        changeTimelineType(mCategory);
        EventBusHelper.register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_company_public_status;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle("");
        mTitleBar.setRightBtnIcon(R.drawable.selector_common_btn_eidt);
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityIntentTools.gotoActivityNotFinish(CompanyStatusFragmentActivity.this, StatusNewActivity.class);
            }
        });
        mTitleBar.setTitleClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DebugTool.info("dialog", "titleBar onClick 设置enable");
                initTypeDialog();
            }
        });
    }

    /**
     * Type 0 hides the send-failure tip, type 1 shows it, and any other type leaves it as it is.
     */
    public void onEvent(StatusSendFailedEvent event) {
        if (event.type == 0) {
            rlCompanySendFailedTip.setVisibility(View.GONE);
        } else if (event.type == 1) {
            rlCompanySendFailedTip.setVisibility(View.VISIBLE);
        }
    }

    private void initFindViews() {
        rlCompanySendFailedTip = (SendFailedTipView) findViewById(R.id.rl_company_send_failed_tip);
    }

    private void initTypeDialog() {

        // The first call builds the dialog, wires its handlers and passes the current index to
        // showCurrentItemList. Later calls only call show() on the same instance.
        if (typeDialog == null) {
            // 显示dialog用
            typeDialog = new DialogTimelineType(this, R.style.dialog_transparent);
            typeDialog.initTypeItemListener(new TimelineTypesView.TypeItemListener() {

                @Override
                public void onFollowClick() {
                    DebugTool.info("Dialog", "onFollowClick");
                    typeDialog.dismiss();
                    // Reselecting the current entry only dismisses the dialog, so the fragment is
                    // not rebuilt.
                    if (mTimelineTypesIndex != 1) {
                        mTimelineTypesIndex = 1;
                        changeTimelineType(StatusCategory.friendsTimeline);
                    }
                }

                @Override
                public void onDiscussionClick() {
                    DebugTool.info("Dialog", "onDiscussionClick");
                    typeDialog.dismiss();
                    if (mTimelineTypesIndex != 2) {
                        mTimelineTypesIndex = 2;
                        changeTimelineType(StatusCategory.companyTopic);
                    }
                }

                @Override
                public void onCompanyClick() {
                    DebugTool.info("Dialog", "onCompanyClick");
                    typeDialog.dismiss();
                    // This handler compares the category rather than the index. Choosing company
                    // from the default publicTimeline, where the index is also 0, therefore still
                    // switches.
                    if (!mCategory.equals(StatusCategory.companyTimeline)) {
                        mTimelineTypesIndex = 0;
                        changeTimelineType(StatusCategory.companyTimeline);
                    }
                }

                @Override
                public void onBulletinClick() {
                    DebugTool.info("Dialog", "onBulletinClick");
                    typeDialog.dismiss();
                    if (mTimelineTypesIndex != 3) {
                        mTimelineTypesIndex = 3;
                        changeTimelineType(StatusCategory.bulletinTimeline);
                    }
                }

                @Override
                public void onDismissListener() {
                    DebugTool.info("Dialog", "onBulletinClick");
                    typeDialog.dismiss();
                }

            });
            typeDialog.showCurrentItemList(mTimelineTypesIndex);
        } else {
            typeDialog.show();
        }
    }

    /**
     * 修改时间线类型
     */
    private void changeTimelineType(StatusCategory category) {
        mCategory = category;
        changeTitleBarTitle();
        // companyTopic gets its own fragment, and every other category goes to TimeLineFragment
        // with the isNeedRefresh flag from the intent. replace() removes whatever the container
        // held, so only one timeline is attached.
        if (mCategory.equals(StatusCategory.companyTopic)) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            CompanyTopicFragment topicFragment = new CompanyTopicFragment();
            ft.replace(R.id.layout_public_weibo, topicFragment);
            ft.commit();

        } else

        {

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            TimeLineFragment timelineFragment = TimeLineFragment.newInstance(category, isNeedRefresh);
            ft.replace(R.id.layout_public_weibo, timelineFragment);
            ft.commit();
        }

    }

    /**
     * Setting the index here keeps it matched to the category even when the category came from the
     * intent. For example, a bulletin intent gives index 3. hotsTimeline and companyTopic both map
     * to 2.
     */
    public void changeTitleBarTitle() {
        mTitleBar.setTopCenterStatus(View.VISIBLE);
        mTitleBar.setIconDownListStatus(View.VISIBLE);
        if (mCategory.equals(StatusCategory.bulletinTimeline)) {
            mTimelineTypesIndex = 3;
            mTitleBar.setTopCenterIcon(R.drawable.status_img_notice_normal);
        } else if (mCategory.equals(StatusCategory.friendsTimeline)) {
            mTimelineTypesIndex = 1;
            mTitleBar.setTopCenterIcon(R.drawable.status_img_follows_normal);
        } else if (mCategory.equals(StatusCategory.hotsTimeline)) {
            mTimelineTypesIndex = 2;
            mTitleBar.setTopCenterIcon(R.drawable.status_img_discuss_normal);
        } else if (mCategory.equals(StatusCategory.companyTimeline)) {
            mTimelineTypesIndex = 0;
            mTitleBar.setTopCenterIcon(R.drawable.status_img_activities_normal);
        } else if (mCategory.equals(StatusCategory.companyTopic)) {
            mTimelineTypesIndex = 2;
            mTitleBar.setTopCenterIcon(R.drawable.status_img_discuss_normal);
        }
        mTitleBar.setTopTitle(mCategory.getDisplayName());
    }

    private void getValuesIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // getBooleanExtra yields false when the extra is absent.
            isNeedRefresh = getIntent().getBooleanExtra(INTENT_NEED_REFRESH, false);
            String categoryName = getIntent().getStringExtra(INTENT_CATEGORY_TYPE);
            // The extra is compared with each category's display name. Only companyTimeline and
            // bulletinTimeline are recognised, and a missing or other value keeps the default.
            if (StatusCategory.companyTimeline.getDisplayName().equals(categoryName)) {
                mCategory = StatusCategory.companyTimeline;
            } else if (StatusCategory.bulletinTimeline.getDisplayName().equals(categoryName)) {
                mCategory = StatusCategory.bulletinTimeline;
            }
        }
    }

}
