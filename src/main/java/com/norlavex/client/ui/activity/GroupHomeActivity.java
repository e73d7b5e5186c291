/*
 * Shows a group's home screen as a four-page ViewPager (timeline, topic, colleague and details
 * fragments) under an indicator tab view, with a title bar whose right button invites members.
 * onCreate injects the views, reads the Group from the intent extras, settles the invite button's
 * state and builds the pages, then attaches the page-change listener. Invite permission is
 * resolved in order from the Group's admin flag, then a cached row from GroupsDataHelper, then a
 * checkCanInvite request, and the answer is written back into the shared group field. Event bus
 * registration happens in onResume and ends in onDestroy; a QuitGroupEvent closes the activity.
 */
package com.norlavex.client.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.dao.GroupsDataHelper;
import com.norlavex.client.domain.Group;
import com.norlavex.client.event.QuitGroupEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.network.toolbox.TaskManager;
import com.norlavex.client.packet.status.StatusBusinessPacket;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.KDIndicatorFragmentActivity;
import com.norlavex.client.ui.baseadapter.FragmentArrayPagerAdapter;
import com.norlavex.client.ui.fragment.GroupColleagueFragment;
import com.norlavex.client.ui.fragment.GroupDetailsFragment;
import com.norlavex.client.ui.fragment.GroupTopicFragment;
import com.norlavex.client.ui.fragment.TimeLineFragment;
import com.norlavex.client.ui.view.IndicatorTopView;
import com.norlavex.client.ui.view.custompopupwindow.HomeOperationPopupWindow;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.LoadingDialog;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

/**
 * 群组首页
 */
public class GroupHomeActivity extends KDIndicatorFragmentActivity {

    public static final String GROUP_IS_ADMIN = "GROUP_IS_ADMIN";

    /**
     * These protected fields are written directly by GroupHomeActivity$$ViewInjector during
     * ButterKnife.inject in onCreate, so they are null before that call.
     */
    @InjectView(R.id.rl_top_tab)
    protected IndicatorTopView indicatorTopView;

    @InjectView(R.id.vp_pager)
    protected ViewPager mViewPager;

    @InjectView(R.id.rl_group_parent_main)
    protected RelativeLayout rlGroupParentMain;
    /**
     * 0=>动态 1=>话题 2=>成员 3=>详情
     */
    private final int[] PAGE_TITLE = {R.string.common_title_status, R.string.common_title_topic, R.string.common_title_colleague, R.string.common_title_setting};

    /**
     * Holds the page fragments in PAGE_TITLE order; the title click handler relies on item 0 being
     * the timeline page.
     */
    private FragmentArrayPagerAdapter mAdapter;
    /**
     * Intent extras, kept so pages 1 to 3 can receive them as arguments and read the group under
     * INTENT_GROUP_KEY.
     */
    private Bundle mBundle;
    /**
     * Created lazily by showPopupWindow and recycled in onDestroy.
     */
    private HomeOperationPopupWindow popupWindow;
    //传递过来的部落群
    private Group group;
    /**
     * Empty string when the group name is empty; used for the title and passed to the timeline
     * page.
     */
    private String groupName;

    /**
     * Stores the group under the same key getBundleParams reads back, and opens this screen
     * without finishing the caller.
     */
    public static void startGroupHomeActivity(Context context, Group group) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(GroupDetailsFragment.INTENT_GROUP_KEY, group);
        ActivityIntentTools.gotoActivityNotFinishWithBundle(context, GroupHomeActivity.class, bundle);
    }

    /**
     * The popup is recycled only if it was ever shown; unregistering is guarded because
     * registration happens only in onResume.
     */
    @Override
    public void onDestroy() {
        if (popupWindow != null)
            popupWindow.recycle();
        mViewPager.removeAllViews();
        if (EventBusHelper.isRegister(this)) {
            EventBusHelper.unregister(this);
        }
        super.onDestroy();
    }

    /**
     * inject must run before initViewsValue, since building the pages uses mViewPager and
     * indicatorTopView; the listener in initViewsEvent is added after the pager is bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);
        initViewsValue();
        initViewsEvent();
    }

    /**
     * Matches the four entries of PAGE_TITLE.
     */
    @Override
    protected int getTabViewCount() {
        return 4;
    }

    /**
     * Runs on every resume, so the isRegister check keeps repeated resumes from registering twice.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!EventBusHelper.isRegister(this)) {
            EventBusHelper.register(this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_parent;
    }

    /**
     * The right button starts hidden and is shown only once judgeAdmin or queryIsGroupAdmin finds
     * invite permission; tapping it passes the current group to invite, which shows a toast
     * instead when the flag is false. Tapping the title calls onShowRepeat on the timeline
     * fragment only while page 0 is showing.
     */
    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        mTitleBar.setTopTitle("");
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        mTitleBar.setRightBtnIcon(R.drawable.selector_title_btn_invite);
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                invite(group);
            }
        });
        mTitleBar.setTopTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                if (mViewPager.getCurrentItem() == 0) {
                    mAdapter.getItem(0).onShowRepeat(GroupHomeActivity.this);
                }
            }
        });
    }

    /**
     * Any QuitGroupEvent delivered while registered closes this screen.
     */
    public void onEvent(QuitGroupEvent quitGroupEvent) {
        finish();
    }

    private void initViewsValue() {
        this.getBundleParams();
        this.initViewPagerFragments();
    }

    /**
     * With no extras, group and groupName stay null and the title stays empty as set in
     * initTitleBar.
     */
    private void getBundleParams() {
        mBundle = getIntent().getExtras();

        if (mBundle != null) {
            group = (Group) mBundle.getSerializable(GroupDetailsFragment.INTENT_GROUP_KEY);
            groupName = VerifyTools.isEmpty(group.getName()) ? "" : group.getName();
            mTitleBar.setTopTitle(groupName);
        }
    }

    /**
     * Returns the shared field, which judgeAdmin or gotoInvite may have replaced with the cached
     * database row.
     */
    public Group getCurrentGroup() {
        return group;
    }

    /**
     * judgeAdmin runs first so the permission lookup starts before the pages are built. Page 0
     * gets the group id and name through TimeLineFragment.newInstance, while pages 1 to 3 get the
     * whole extras bundle as arguments, and only when they are not already added.
     */
    private void initViewPagerFragments() {
        judgeAdmin();
        mAdapter = new FragmentArrayPagerAdapter(getSupportFragmentManager());
        mAdapter.setPageTitle(PAGE_TITLE);
        KDBaseFragment frag;
        for (int i = 0; i < PAGE_TITLE.length; i++) {
            frag = null;
            switch (i) {
                // 微博
                case 0:
                    // 群动态
                    frag = TimeLineFragment.newInstance(group.getId(), groupName, true, true);
                    break;
                // 话题
                case 1:
                    frag = new GroupTopicFragment();
                    break;
                // 成员
                case 2:
                    frag = new GroupColleagueFragment();
                    break;
                // 详情
                case 3:
                    frag = new GroupDetailsFragment();
                    break;
            }
            if (frag != null && !frag.isAdded()) {
                if (i != 0)
                    frag.setArguments(mBundle);
            }
            mAdapter.add(frag);
        }
        // With four titles the limit is 3, so once created every page stays attached while the
        // user swipes between them.
        mViewPager.setOffscreenPageLimit(PAGE_TITLE.length - 1);
        mViewPager.setAdapter(mAdapter);
        indicatorTopView.setViewPager(mViewPager);
    }

    private void initViewsEvent() {

        // An empty subclass, so the listener behaves exactly as IndicatorPageChangedListener does.
        indicatorTopView.addOnPageChangeListener(new IndicatorPageChangedListener() {
        });
    }

    /**
     * The popup is built once from the group's id, name and image URL at first call; later calls
     * reuse it and show it anchored to the root layout.
     */
    public void showPopupWindow() {
        if (popupWindow == null) {
            popupWindow = new HomeOperationPopupWindow(GroupHomeActivity.this, group.getId(), group.getName(), group.getProfile_image_url());
        }
        popupWindow.show(rlGroupParentMain);

    }

    /**
     * Opens StatusNewAct with the group's id, icon URL, and its name under both groupname and
     * shareTarget.
     */
    public void onLongClickResponse() {
        Bundle bundle = new Bundle();
        bundle.putString("groupid", group.getId());
        bundle.putString("groupname", group.getName());
        bundle.putString("shareTarget", group.getName());
        bundle.putString("groupIcon", group.getProfile_image_url());
        ActivityIntentTools.gotoActivityNotFinishWithBundle(GroupHomeActivity.this, StatusNewAct.class, bundle);

    }

    /**
     * Resolves the invite button's visibility in steps: no group hides it, an admin flag shows it,
     * and otherwise a task looks for a cached row. If the row exists it replaces group and success
     * applies its admin flag; if not, run starts queryIsGroupAdmin and success first applies the
     * current flag, e.g. hiding the button, until the request reports invitePermiss true and shows
     * it. A failed task leaves the button as it was.
     */
    private void judgeAdmin() {
        if (group == null) {
            mTitleBar.setRightBtnStatus(View.INVISIBLE);
            return;
        }
        if (group.isAdmin()) {
            mTitleBar.setRightBtnStatus(View.VISIBLE);
            return;
        }
        KdTaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
            @Override
            public void success(Object object) {
                mTitleBar.setRightBtnStatus(group.isAdmin() ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void fail(Object object, AbsException exception) {

            }

            @Override
            public void run(Object object) throws AbsException {
                GroupsDataHelper dataHelper = new GroupsDataHelper(GroupHomeActivity.this);
                Group cachedGroup = dataHelper.query(group.getId());
                if (cachedGroup != null) {
                    group = cachedGroup;
                    return;
                }
                queryIsGroupAdmin(group);
            }
        });
    }

    /**
     * Same order of checks as judgeAdmin, but the cache query runs on the calling thread behind a
     * loading dialog. An admin goes straight to the invite screen; a cached row replaces group and
     * goes through invite, which decides by its flag; otherwise queryGroupAdmin dismisses the
     * dialog when it answers. Nothing happens when group is null.
     */
    public void gotoInvite() {
        if (group != null) {
            LoadingDialog.getInstance().showLoading(GroupHomeActivity.this, getString(R.string.common_is_doing_request));
            if (group.isAdmin()) {
                LoadingDialog.getInstance().dismissLoading();
                TribeOperatorActivity.start4Invite(GroupHomeActivity.this, group, true);
            } else {
                GroupsDataHelper dataHelper = new GroupsDataHelper(GroupHomeActivity.this);
                Group cachedGroup = dataHelper.query(group.getId());
                if (cachedGroup != null) {
                    group = cachedGroup;
                    LoadingDialog.getInstance().dismissLoading();
                    invite(group);
                    return;
                }
                queryGroupAdmin(group);
            }

        }
    }

    /**
     * The group passed in is the activity's field object, so setAdmin updates it directly. A
     * response without JSON leaves both the flag and the button unchanged, and a failed request is
     * ignored; invitePermiss defaults to false when absent.
     */
    private void queryIsGroupAdmin(final Group group) {
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(StatusBusinessPacket.checkCanInvite(group.getId()), MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
            @Override
            public void onSuccess(int taskId, HttpClientKDJsonGetPacket response) {
                if (response.mJsonObject != null) {
                    boolean isAdmin = response.mJsonObject.optBoolean("invitePermiss", false);
                    group.setAdmin(isAdmin);
                    mTitleBar.setRightBtnStatus(isAdmin ? View.VISIBLE : View.INVISIBLE);
                }
            }

            @Override
            public void onFail(int taskId, HttpClientKDJsonGetPacket response, AbsException exception) {
            }
        });
    }

    /**
     * Success always ends in invite, so a response without JSON falls back to the group's existing
     * flag, which is false here, and shows the no-permission toast. A failed request shows that
     * same toast.
     */
    private void queryGroupAdmin(final Group group) {
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(StatusBusinessPacket.checkCanInvite(group.getId()), GroupHomeActivity.this, new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
            @Override
            public void onSuccess(int taskId, HttpClientKDJsonGetPacket response) {
                LoadingDialog.getInstance().dismissLoading();
                if (response.mJsonObject != null) {
                    boolean isAdmin = response.mJsonObject.optBoolean("invitePermiss", false);
                    group.setAdmin(isAdmin);
                }
                LoadingDialog.getInstance().dismissLoading();
                invite(group);
            }

            @Override
            public void onFail(int taskId, HttpClientKDJsonGetPacket response, AbsException exception) {
                LoadingDialog.getInstance().dismissLoading();
                ToastUtils.showMessage(GroupHomeActivity.this, "你没有当前部落的邀请权限");
            }
        });
    }

    /**
     * Admins open TribeOperatorActivity in invite mode; everyone else gets a toast saying they
     * lack invite permission for this group.
     */
    private void invite(Group group) {
        if (group.isAdmin()) {
            TribeOperatorActivity.start4Invite(GroupHomeActivity.this, group, true);
        } else {
            ToastUtils.showMessage(GroupHomeActivity.this, "你没有当前部落的邀请权限");
        }
    }
}
