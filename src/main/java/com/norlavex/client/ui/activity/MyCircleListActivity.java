/*
 * Shows the user's teams in a list split into joined circles and circles under review, with a
 * header row leading to pending invitations and a footer tip for users who have joined nothing
 * yet. onCreate inflates the header and footer, reads the intent flags, loads cached circles from
 * the local database and, outside the register flow, fetches the team tree from the server. The
 * server result replaces the lists and rewrites the database, and a version counter stops a slower
 * database load from overwriting it. EventBus events push unread counts, reload from the database
 * or close the screen.
 */
package com.norlavex.client.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.norlavex.client.R;
import com.norlavex.client.animation.AnimPlayer;
import com.norlavex.client.animation.BaseAnimator;
import com.norlavex.client.animation.attention.BottomInAnimator;
import com.norlavex.client.animation.attention.BottomOutAnimator;
import com.norlavex.client.animation.util.DeviceUtil;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.dao.NetworkCircleDaoHelper;
import com.norlavex.client.domain.Count;
import com.norlavex.client.domain.NetworkCircle;
import com.norlavex.client.event.CloseActivityEvent;
import com.norlavex.client.event.UnreadChangedEvent;
import com.norlavex.client.event.UpdateCircleListEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.network.toolbox.TaskManager;
import com.norlavex.client.packet.common.CommonBusinessPacket;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.adapter.MyCircleListAdapter;
import com.norlavex.client.ui.fragment.HomeFragmentActivity;
import com.norlavex.client.ui.view.PinnedHeaderListView;
import com.norlavex.client.ui.view.custompopupwindow.ActionItem;
import com.norlavex.client.ui.view.custompopupwindow.CreateTribeActionItem;
import com.norlavex.client.ui.view.custompopupwindow.CreateTribePopupWindow;
import com.norlavex.client.ui.view.custompopupwindow.OnActionItemClickListener;
import com.norlavex.client.ui.view.dialog.FlatDialog;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.RegisterFlowUtil;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 我的团队列表
 */
public class MyCircleListActivity extends SwipeBackFragmentActivity {

    public static final String INTENT_IS_FROM_TYPE = "intent_is_from_type";

    /**
     * 待加入团队数量
     */
    public static final String INTENT_BEING_JOIN_COUNT = "intent_being_join_count";

    /**
     * Bound by ButterKnife.inject in onCreate through MyCircleListActivity$$ViewInjector, which
     * must happen before initFindViews adds the header and footer to this list.
     */
    @InjectView(R.id.plv_my_circle_list)
    protected PinnedHeaderListView plvMyCircleList;

    /**
     * Floating bottom tip that showTipLayoutWithAnimation slides in and out; it is separate from
     * the footer row inside the list.
     */
    @InjectView(R.id.ll_no_joined_tip)
    protected LinearLayout llNoJoinedTip;

    private NetworkCircleDaoHelper mHelper;
    private MyCircleListAdapter mAdapter;
    /**
     * Badge inside the header row; initInvitedCount writes the pending invite count into it.
     */
    private TextView tvRightUnread;

    /**
     * Inflated once in initFindViews and attached to the list for the activity's whole life.
     */
    private View beingJoinedHeaderView;
    private View noJoinedTipFooterView;

    /**
     * The lists the adapter renders. getMyCircleList may assign new instances, while the server
     * refresh clears and refills whichever instances are current, so every change is pushed to the
     * adapter through setCircleDatas.
     */
    private List<NetworkCircle> joinedCircles;
    private List<NetworkCircle> verifyingCircles;

    /**
     * True while the bottom tip animation runs, so a second call is ignored instead of starting an
     * overlapping animation.
     */
    private boolean isAnimationRunning = false;

    private CreateTribePopupWindow networkPopupWindow;

    /**
     * Read from the intent_is_in_register extra. When true, the server refresh is skipped, back
     * and the title's left button ask before leaving, and the flag is passed to the adapter and to
     * the search screen.
     */
    private boolean isInRegister = false;

    /**
     * Incremented when the server result replaces the lists, so an older local query is not applied.
     */
    private int listVersion = 0;

    /**
     * 待加入团队数量
     */
    private long beingJoinCount = 0;


    /**
     * initFindViews must run first: initViewsValue toggles the header and footer it inflates,
     * initViewsEvent wires the header's click, and initInvitedCount writes into the header's
     * badge.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);

        initFindViews();
        initViewsValue();
        initViewsEvent();
        initNetworkPopupWindow();
        initInvitedCount();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_circle_list;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle("我的团队");
        mTitleBar.setRightBtnIcon(R.drawable.selector_title_btn_add);
        // The plus button opens the search/create popup anchored to the right title button.
        mTitleBar.setTopRightClickListener(view -> {
            networkPopupWindow.show(mTitleBar.getTopRigthBtn());
        });
        // Same exit rules as onBackPressed, except that outside the register dialog this path
        // always finishes the activity afterwards.
        mTitleBar.setTopLeftClickListener(view -> {
            if (isInRegister) {
                showQuitDialog();
                return;
            }
            if (VerifyTools.isEmpty(RuntimeConfig.getCurrentNetworkId())) {
                RegisterFlowUtil.getInstance().checkIfHasPwd(MyCircleListActivity.this);
            } else {
                if (HomeFragmentActivity.mHomeFragmentActivity == null) {
                    ActivityIntentTools.gotoActivity(this, HomeFragmentActivity.class);
                }
            }
            finish();
        });
    }

    /**
     * Registers for EventBus only if not yet registered, so repeated resumes do not register
     * twice. It then re-reads the invite count from RuntimeConfig on every resume, and that result
     * replaces the header visibility set from the intent in initViewsValue.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!EventBusHelper.isRegister(this)) {
            EventBusHelper.register(this);
        }
        if (initInvitedCount()) {
            showHeaderViewOrNot(true);
        } else {
            showHeaderViewOrNot(false);
        }

    }

    /**
     * Unregistering happens only here, not on pause, so events still reach the activity while it
     * is in the background.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBusHelper.isRegister(this)) {
            EventBusHelper.unregister(this);
        }
    }

    /**
     * Unread counts changed; only the joined circles receive new message counts.
     */
    public void onEvent(UnreadChangedEvent uce) {
        updateCircleUnreadAndNotify(uce.getCount());
    }

    public void onEvent(CloseActivityEvent event) {
        finish();
    }

    /**
     * Reloads from the local database, not from the server.
     */
    public void onEvent(UpdateCircleListEvent event) {
        getMyCircleList();
    }


    /**
     * Builds the invitation header from a contact-item layout: its texts and icon are replaced and
     * its department text and bottom divider are hidden. It also builds the footer tip row and
     * attaches both views to the list.
     */
    private void initFindViews() {
        beingJoinedHeaderView = LayoutInflater.from(this).inflate(
                R.layout.layout_being_joined_enter, null);
        noJoinedTipFooterView = LayoutInflater.from(this).inflate(
                R.layout.view_header_no_joined_tip, null);
        tvRightUnread = (TextView) beingJoinedHeaderView
                .findViewById(R.id.tv_unread);
        ((TextView) beingJoinedHeaderView.findViewById(R.id.hint_text))
                .setText(R.string.circle_list_being_join_state_tip);
        ((TextView) beingJoinedHeaderView.findViewById(R.id.tv_contact_name))
                .setText(R.string.circle_list_being_join_state_text);
        ((ImageView) beingJoinedHeaderView
                .findViewById(R.id.common_member_item_iv_avatar))
                .setImageResource(R.drawable.app_btn_invitation_normal);
        beingJoinedHeaderView.findViewById(R.id.view_bottom_padding_line)
                .setVisibility(View.GONE);
        beingJoinedHeaderView.findViewById(R.id.tv_contact_department)
                .setVisibility(View.GONE);
        plvMyCircleList.addHeaderView(beingJoinedHeaderView);
        plvMyCircleList.addFooterView(noJoinedTipFooterView);
    }

    /**
     * Reads the invite count and register flag from the intent and sets up the adapter over two
     * empty lists. It then starts the local database load and, outside the register flow, the
     * server refresh. Either may finish first, and listVersion decides which result is kept.
     */
    private void initViewsValue() {
        beingJoinCount = getIntent().getLongExtra(INTENT_BEING_JOIN_COUNT, 0);
        isInRegister = getIntent().getBooleanExtra("intent_is_in_register", false);
        mHelper = new NetworkCircleDaoHelper("");
        joinedCircles = new ArrayList<NetworkCircle>();
        verifyingCircles = new ArrayList<NetworkCircle>();
        // Hides the invite row early when the intent carries no count; onResume later sets it from
        // RuntimeConfig.
        if (beingJoinCount <= 0) {
            showHeaderViewOrNot(false);
        }
        //默认隐藏加入团队提示
        showFooterViewOrNot(false);
        mAdapter = new MyCircleListAdapter(this, joinedCircles, verifyingCircles, isInRegister);
        plvMyCircleList.setAdapter(mAdapter);
        getMyCircleList();
        if (!isInRegister) {
            refreshCircleList();
        }
    }

    /**
     * Builds the title-bar popup. Position 0 traces the search event and opens
     * CircleSearchHomeActivity with the register flag. Position 1 traces the create event and
     * opens CircleCreateNewActivity.
     */
    private void initNetworkPopupWindow() {
        networkPopupWindow = new CreateTribePopupWindow(this,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        networkPopupWindow.addAction(new CreateTribeActionItem(this,
                R.drawable.selector_common_btn_create,
                getResources().getString(R.string.circle_network_popupwindow_search)));
        networkPopupWindow.addAction(new CreateTribeActionItem(this,
                R.drawable.selector_common_btn_create,
                getResources().getString(R.string.circle_network_popupwindow_create_new)));
        networkPopupWindow
                .setOnActionItemClickListener(new OnActionItemClickListener() {

                    @Override
                    public void onActionItemClick(ActionItem item, int position) {
                        Bundle mBundle = new Bundle();
                        switch (position) {
                            case 0:
                                TrackUtil
                                        .traceEvent(
                                                MyCircleListActivity.this,
                                                TrackUtil.NETWORKMODULE_MY_NETWORK_SEARCH);
                                mBundle.putBoolean("intent_is_in_register", isInRegister);
                                ActivityIntentTools
                                        .gotoActivityNotFinishWithBundle(
                                                MyCircleListActivity.this,
                                                CircleSearchHomeActivity.class, mBundle
                                        );
                                break;
                            case 1:
                                TrackUtil
                                        .traceEvent(
                                                MyCircleListActivity.this,
                                                TrackUtil.NETWORKMODULE_MY_NETWORK_CREATE);
                                ActivityIntentTools.gotoActivityNotFinish(
                                        MyCircleListActivity.this,
                                        CircleCreateNewActivity.class);
                                break;
                            case 2:
                                ActivityIntentTools.gotoActivityNotFinish(
                                        MyCircleListActivity.this,
                                        CaptureActivity.class);
                                break;
                            // Same extras as the header click, so MyGroupActivity opens with
                            // layout type 2 and from-type 2.
                            case 3:
                                mBundle.putInt(
                                        "LayoutViewType",
                                        2);
                                mBundle.putInt("FromType",
                                        2);
                                ActivityIntentTools
                                        .gotoActivityNotFinishWithBundle(
                                                MyCircleListActivity.this,
                                                MyGroupActivity.class, mBundle);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    private void initViewsEvent() {
        // Opens MyGroupActivity with LayoutViewType 2 and FromType 2; without these extras
        // MyGroupActivity falls back to 1 and 0.
        beingJoinedHeaderView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle mBundle = new Bundle();
                mBundle.putInt(
                        "LayoutViewType",
                        2);
                mBundle.putInt("FromType",
                        2);
                ActivityIntentTools.gotoActivityNotFinishWithBundle(
                        MyCircleListActivity.this, MyGroupActivity.class,
                        mBundle);
            }
        });
    }

    /**
     * 通知方法，刷新列表各item。
     *
     * @param count
     */
    private void updateCircleUnreadAndNotify(Count count) {
        // Looks up each joined circle's unread count in the community notice map by its sub-domain
        // name. A circle with no entry is reset to 0, so old counts do not linger. Example: the
        // map {a: 3} gives circle a 3 and circle b 0. Circles under review keep their counts.
        for (NetworkCircle network : joinedCircles) {
            if (network != null) {
                String domain_name = network.getSub_domain_name();
                if (count.getCommunityNotices().get(domain_name) != null) {
                    network.message_count = count.getCommunityNotices().get(domain_name);
                } else {
                    network.message_count = 0;
                }
            }
        }
        // Reordering and pushing the lists happen on every update, so the current team stays first
        // after any reload.
        adjustNetworkPosition();
        mAdapter.setCircleDatas(joinedCircles, verifyingCircles);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 服务器返回的列表中，如果存在正在进入的团队，则对该团队进行总是前置显示。
     */
    private void adjustNetworkPosition() {
        // Moves the circle whose id equals the current network id, ignoring case, to index 0.
        // Remove plus add keeps the size, so the index loop stays in range. Example: [A, B, C]
        // with C current becomes [C, A, B].
        if (joinedCircles != null && joinedCircles.size() > 0) {
            int size = joinedCircles.size();
            for (int i = 0; i < size; i++) {
                NetworkCircle networkCircle = joinedCircles.get(i);
                if (RuntimeConfig.getCurrentNetworkId() != null && RuntimeConfig.getCurrentNetworkId().equalsIgnoreCase(networkCircle.getId())) {
                    joinedCircles.remove(i);
                    joinedCircles.add(0, networkCircle);
                }
            }
        }
    }

    /**
     * 初始化待加入团队数量
     *
     * @return 是否有未处理邀请
     */
    private boolean initInvitedCount() {
        // Reads the count from RuntimeConfig, not from the intent. A count above 99 shows as 99+
        // (150 gives 99+, 7 gives 7), and zero or less hides the badge.
        long undoCount = RuntimeConfig.getCount().getInvite_count();
        boolean hasNewInvite = false;
        if (undoCount > 0) {
            tvRightUnread
                    .setText(undoCount > 99 ? "99+" : String.valueOf(undoCount));
            tvRightUnread.setVisibility(View.VISIBLE);
            hasNewInvite = true;
        } else {
            tvRightUnread.setVisibility(View.GONE);
        }
        return hasNewInvite;
    }

    /**
     * 控制header是否显示
     */
    private void showHeaderViewOrNot(boolean isShow) {
        // Only the inner ll_being_joined row changes visibility; the header view itself stays in
        // the list.
        int visibility = isShow ? View.VISIBLE : View.GONE;
        beingJoinedHeaderView.findViewById(R.id.ll_being_joined).setVisibility(visibility);
    }

    /**
     * 控制footer是否显示
     *
     * @param isShow
     */
    private void showFooterViewOrNot(boolean isShow) {
        // Same approach for the footer: only its inner ll_no_joined_tip_view row is toggled.
        int visibility = isShow ? View.VISIBLE : View.GONE;
        noJoinedTipFooterView.findViewById(R.id.ll_no_joined_tip_view).setVisibility(visibility);
    }

    /**
     * 控制底部悬浮tip的显示与隐藏
     */
    private void showTipLayoutWithAnimation(final boolean isShow) {
        // Skips the call while an earlier animation is running or the activity is finishing.
        if (isAnimationRunning || isFinishing()) {
            return;
        }
        Class animator;
        if (isShow) {
            animator = BottomInAnimator.class;
        } else {
            animator = BottomOutAnimator.class;
        }

        // When showing, the tip is first placed a full screen height below its position, so
        // BottomInAnimator slides it up into view. The 300 ms delay applies only when showing.
        AnimPlayer player = AnimPlayer.with(this, animator).originStatus(new BaseAnimator.OriginStatus() {
            @Override
            public void reset(View target) {
                if (isShow) {
                    ViewHelper.setTranslationY(llNoJoinedTip, DeviceUtil.getDeviceScreenHeight(MyCircleListActivity.this));
                }
            }
        }).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible at start so the hide animation can be seen too; the end handler
                // then sets the final visibility.
                llNoJoinedTip.setVisibility(View.VISIBLE);
                isAnimationRunning = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                llNoJoinedTip.setVisibility(isShow ? View.VISIBLE : View.GONE);
                isAnimationRunning = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).duration(400)
                .interpolate(new AccelerateDecelerateInterpolator());
        if (isShow) {
            player.delay(300);
        }
        player.playOn(llNoJoinedTip);
    }

    /**
     * 从数据库中获取用户团队数据
     */
    private void getMyCircleList() {
        // Captures the version before the query. If the server result arrives first, it bumps
        // listVersion and this result is dropped. Example: version 0 is captured, the server
        // succeeds and sets it to 1, and success here sees 0 != 1 and keeps the server lists.
        final int version = listVersion;
        // Fresh lists are filled in run() and assigned to the fields only in success(), so the
        // lists the adapter shows are not touched while the query fills.
        final List<NetworkCircle> queriedJoined = new ArrayList<NetworkCircle>();
        final List<NetworkCircle> queriedVerifying = new ArrayList<NetworkCircle>();
        KdTaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

            @Override
            public void run(Object data) throws AbsException {
                // 0：已加入，1：审核中
                queriedJoined.addAll(mHelper.queryCircleByApplyStatus(NetworkCircle.APPLY_JOIN_ALREADY));
                queriedVerifying.addAll(mHelper.queryCircleByApplyStatus(NetworkCircle.APPLY_BE_VERIFYING));
            }

            @Override
            public void success(Object data) {
                if (version == listVersion) {
                    joinedCircles = queriedJoined;
                    verifyingCircles = queriedVerifying;
                }
                // Runs even when the result was dropped, so counts and order are still refreshed
                // from RuntimeConfig.
                updateCircleUnreadAndNotify(RuntimeConfig.getCount());
                // In the register flow no server refresh runs, so the footer tip is decided here:
                // it shows when the user has circles under review but none joined.
                if (isInRegister) {
                    if (verifyingCircles.size() > 0 && joinedCircles.size() == 0) {
                        //没有已加入团队，显示tips。
                        showFooterViewOrNot(true);
                    } else {
                        showFooterViewOrNot(false);
                    }
                }
            }

            @Override
            public void fail(Object data, AbsException exception) {
            }
        });
    }


    /**
     * 刷新团队列表
     */
    private void refreshCircleList() {
        final ProgressDialog refreshDialog = new ProgressDialog(this);
        refreshDialog.setMessage(getResources().getString(R.string.common_is_doing_request));
        refreshDialog.show();
        // Fetches the whole network tree. The progress dialog is dismissed on success, on parse
        // failure and on network failure.
        HttpClientKDJsonGetPacket getNetworksPacket = CommonBusinessPacket.getNetworkTreeList();
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(getNetworksPacket,
                MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

                    @Override
                    public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
                        JSONArray jArray = packet.mJsonArray;
                        List<NetworkCircle> allNetworks;
                        try {
                            // The lists are cleared only after parsing. If parsing throws, they
                            // keep their previous content.
                            allNetworks = NetworkCircle.constructNetworks(jArray);
                            // Bumping the version here drops any database load still pending,
                            // because the server list is newer.
                            listVersion++;
                            joinedCircles.clear();
                            verifyingCircles.clear();
                            for (int i = 0; i < allNetworks.size(); i++) {
                                NetworkCircle item = allNetworks.get(i);
                                // Circles with any other apply status go into neither list but are
                                // still saved below with the rest.
                                if (item.getApply_status() == NetworkCircle.APPLY_JOIN_ALREADY) {
                                    joinedCircles.add(item);
                                } else if (item.getApply_status() == NetworkCircle.APPLY_BE_VERIFYING) {
                                    verifyingCircles.add(item);
                                }
                            }
                            updateCircleUnreadAndNotify(RuntimeConfig.getCount());

                           // Outside the register flow the server result decides the footer tip:
                           // it shows when there are circles under review but none joined.
                           if(!isInRegister) {
                                if (verifyingCircles.size() > 0 && joinedCircles.size() == 0) {
                                    //没有已加入团队，显示tips。
                                    showFooterViewOrNot(true);
                                } else {
                                    showFooterViewOrNot(false);
                                }
                            }

                            // Replaces the cached table with the parsed list, so the next local
                            // load matches the server.
                            saveNetworks(allNetworks);
                            refreshDialog.dismiss();
                        } catch (WeiboException e) {
                            DebugTool.debug("返回数据无法解析。"
                                    + (jArray instanceof JSONArray ? NBSJSONArrayInstrumentation.toString(jArray) : jArray.toString()));
                            e.printStackTrace();
                            refreshDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFail(int Id, HttpClientKDJsonGetPacket packet,
                                       AbsException exception) {
                        DebugTool.debug("获取公司失败");
                        refreshDialog.dismiss();
                        // The toast appears only when both lists are empty, such as when the local
                        // load found no cached circles. Otherwise the cached list stays on screen.
                        if (joinedCircles == null && verifyingCircles == null ||
                                (joinedCircles.size() == 0 && verifyingCircles.size() == 0)) {
                            ToastUtils.showMessage("网络异常，无法获取团队", Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    /**
     * 将查询的团队存入数据库
     *
     * @param items
     */
    private void saveNetworks(final List<NetworkCircle> items) {
        KdTaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

            @Override
            public void run(Object data) throws AbsException {
                // Clears the table before inserting, so circles the server no longer returns are
                // removed from the cache.
                mHelper.deleteAll();
                mHelper.bulkInsert(items);
            }

            @Override
            public void success(Object data) {
            }

            @Override
            public void fail(Object data, AbsException exception) {
            }
        });
    }

    /**
     * Used in the register flow; confirming leaves through RegisterFlowUtil.checkIfHasPwd.
     */
    private void showQuitDialog(){
        FlatDialog alertDialog = FlatDialog.newInstance();
        alertDialog.title("提示")
                .content(R.string.circle_common_back_to_login)
                .cancel("否")
                .confirm("是", new FlatDialog.OnClickListener() {
                    @Override
                    public void onClick(FlatDialog dialog) {
                        dialog.dismiss();
                        RegisterFlowUtil.getInstance().checkIfHasPwd(MyCircleListActivity.this);
                    }
                });
        alertDialog.show(this);
    }

    @Override
    public void onBackPressed() {
        // In the register flow, back only opens the confirm dialog. Otherwise, with no current
        // network the flow passes to RegisterFlowUtil. With a current network, the home screen is
        // started if no instance is held, or else back behaves normally.
        if (isInRegister) {
            showQuitDialog();
            return;
        }
        if (VerifyTools.isEmpty(RuntimeConfig.getCurrentNetworkId())) {
            RegisterFlowUtil.getInstance().checkIfHasPwd(MyCircleListActivity.this);
        } else {
            if (HomeFragmentActivity.mHomeFragmentActivity == null) {
                ActivityIntentTools.gotoActivity(this, HomeFragmentActivity.class);
            } else {
                super.onBackPressed();
            }
        }
    }
}
