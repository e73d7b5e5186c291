package com.norlavex.client.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norlavex.client.R;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.dao.NetworkCircleDaoHelper;
import com.norlavex.client.data.InboxCategory;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.CommonMessage;
import com.norlavex.client.domain.Draft;
import com.norlavex.client.domain.NetworkCircle;
import com.norlavex.client.event.SwitchCircleEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.common.CommonBusinessPacket;
import com.norlavex.client.push.SharedPushManager;
import com.norlavex.client.push.XiaoMiPushJump;
import com.norlavex.client.push.XiaoMiPushRegisterEvent;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.KDShareFragmentActivity;
import com.norlavex.client.ui.activity.SwitchNetworkActivity;
import com.norlavex.client.ui.view.FooterMenuItemButton;
import com.norlavex.client.util.PushJumpUtil;
import com.norlavex.client.util.RegisterFlowUtil;
import com.norlavex.client.util.VerifyTools;

import java.util.ArrayList;

/**
 * 首页: five tabs (timeline, messages, apps, inbox, me) under one title bar, switched by the
 * footer buttons. Only one instance lives at a time, reachable through mHomeFragmentActivity.
 */
public class HomeFragmentActivity extends KDShareFragmentActivity {

    public static HomeFragmentActivity mHomeFragmentActivity;

    /**
     * 1 while the public timeline page is shown, 2 for the friends page.
     */
    public static int mCurrentTimeline = 1;

    private static final int TAB_COUNT = 5;

    private static final String[] TAB_TAGS = {"timeline", "message", "application", "inbox", "myself"};

    private static final int[] TAB_TITLES = {R.string.footer_menu_index, R.string.footer_menu_msg,
            R.string.footer_menu_app, R.string.inbox_type_inbox, R.string.footer_menu_mine};

    private static final int[] TAB_ICONS_NORMAL = {R.drawable.app_btn_home_normal, R.drawable.app_btn_email_normal,
            R.drawable.app_btn_buluo_normal, R.drawable.inbox_list_inbox_normal, R.drawable.app_btn_me_normal};

    private static final int[] TAB_ICONS_DOWN = {R.drawable.app_btn_home_down, R.drawable.app_btn_email_down,
            R.drawable.app_btn_buluo_down, R.drawable.inbox_list_inbox_down, R.drawable.app_btn_me_down};

    private static final int[] TAB_IDS = {R.id.home_tab_timeline, R.id.home_tab_message,
            R.id.home_tab_application, R.id.home_tab_inbox, R.id.home_tab_myself};

    /**
     * Position of the tab shown; 3 is the inbox.
     */
    public int currentFragmentPosition = -1;

    private KDBaseFragment[] mFragments = new KDBaseFragment[TAB_COUNT];
    private FooterMenuItemButton[] mTabButtons = new FooterMenuItemButton[TAB_COUNT];
    private NetworkCircle mCurrentNetwork;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHomeFragmentActivity = this;
        EventBusHelper.register(this);

        // A circle the user just created or joined goes through the switch screen first.
        NetworkCircle newCircle = (NetworkCircle) getIntent().getSerializableExtra("intent_current_network_new");
        if (newCircle != null) {
            switchCircle(newCircle);
            return;
        }
        initCurrentNetwork();
        initTabs();
        changeMenuPosition(0);
        handleIntent(getIntent());
        // The logged-in user registers with the push service; onEvent sends the reg id it gives.
        if (SharedPushManager.isAutoPush()) {
            SharedPushManager.sharedPushStart(this);
        }
        // Refreshes the stored circles; the current one is handed back through setCurrentNetWork.
        RegisterFlowUtil.getInstance().getNetworkTreeList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_home_main;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        if (EventBusHelper.isRegister(this)) {
            EventBusHelper.unregister(this);
        }
        if (mHomeFragmentActivity == this) {
            mHomeFragmentActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Closes the home screen if one is open.
     */
    public static void finishSelf() {
        if (mHomeFragmentActivity != null) {
            mHomeFragmentActivity.finish();
            mHomeFragmentActivity = null;
        }
    }

    /**
     * The circle handed over by the switch screen, else the stored current circle.
     */
    private void initCurrentNetwork() {
        NetworkCircle circle = (NetworkCircle) getIntent().getSerializableExtra("intent_current_network");
        if (circle == null) {
            circle = new NetworkCircleDaoHelper("").query(RuntimeConfig.getCurrentNetworkId());
        }
        if (circle == null && !VerifyTools.isEmpty(UserPrefs.getNetworkJson())) {
            circle = NetworkCircle.fromJson(UserPrefs.getNetworkJson());
        }
        setCurrentNetWork(circle);
    }

    public NetworkCircle getCurrentNetWork() {
        return mCurrentNetwork;
    }

    public void setCurrentNetWork(NetworkCircle circle) {
        mCurrentNetwork = circle;
        RuntimeConfig.setNwCircle(circle);
    }

    public boolean isNetworkAdmin() {
        return mCurrentNetwork != null && (mCurrentNetwork.isAdmin() || mCurrentNetwork.isCreator());
    }

    public boolean isCanInvite() {
        return mCurrentNetwork != null && mCurrentNetwork.getInvitePermisson();
    }

    private void initTabs() {
        for (int i = 0; i < TAB_COUNT; i++) {
            mFragments[i] = (KDBaseFragment) getFragment(TAB_TAGS[i]);
            if (mFragments[i] == null) {
                mFragments[i] = newTabFragment(i);
            }
            mTabButtons[i] = (FooterMenuItemButton) findViewById(TAB_IDS[i]);
            mTabButtons[i].setText(TAB_TITLES[i]);
            final int position = i;
            mTabButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeMenuPosition(position);
                }
            });
        }
    }

    private KDBaseFragment newTabFragment(int position) {
        switch (position) {
            case 0:
                return new TimelineParentFragment();
            case 1:
                // The three fixed header rows of the message list: inbox, to-dos and notices.
                ArrayList<CommonMessage> headers = new ArrayList<CommonMessage>();
                headers.add(newHeaderMessage(getString(R.string.inbox_type_inbox), R.drawable.inbox_list_inbox_normal));
                headers.add(newHeaderMessage(getString(R.string.footer_menu_work), R.drawable.icon_todo));
                headers.add(newHeaderMessage(getString(R.string.common_title_notice), R.drawable.icon_notice));
                return new MessageFragment(headers);
            case 2:
                return new ApplicationFragment();
            case 3:
                return InboxHomeFragment.newInstance(InboxCategory.inbox);
            default:
                return new MyselfFragment();
        }
    }

    private CommonMessage newHeaderMessage(String name, int iconId) {
        CommonMessage message = new CommonMessage();
        message.setName(name);
        // MessageAdapter reads a photo string of digits as a drawable id.
        message.setPhotos(new String[]{String.valueOf(iconId)});
        return message;
    }

    /**
     * Shows the tab at position; tapping the tab already shown lets it refresh itself.
     */
    public void changeMenuPosition(int position) {
        if (position == currentFragmentPosition) {
            // A tab not yet resumed has no views to refresh.
            if (mFragments[position].isResumed()) {
                mFragments[position].onShowRepeat(this);
            }
            return;
        }
        int oldPosition = currentFragmentPosition;
        KDBaseFragment oldFragment = oldPosition >= 0 ? mFragments[oldPosition] : null;
        changeFragment(R.id.homemain_content_ly_layout, oldFragment, mFragments[position], TAB_TAGS[position],
                oldPosition, position);
        // Run the switch now, so a second switch right after sees this tab as added.
        getSupportFragmentManager().executePendingTransactions();
        currentFragmentPosition = position;
        for (int i = 0; i < TAB_COUNT; i++) {
            boolean selected = i == position;
            mTabButtons[i].setIconResource(selected ? TAB_ICONS_DOWN[i] : TAB_ICONS_NORMAL[i]);
            mTabButtons[i].setTextColor(getResources().getColor(
                    selected ? R.color.common_text_color_zs5_click : R.color.timeline_types_text_normal));
        }
        // Plain title state for the tab; each tab then sets what it needs.
        mTitleBar.setVisibility(View.VISIBLE);
        mTitleBar.setLeftBtnStatus(View.INVISIBLE);
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        mTitleBar.getLinearTitleView().setVisibility(View.VISIBLE);
        mTitleBar.getTitleOne().setVisibility(View.GONE);
        mTitleBar.setBottomDotVisibility(View.GONE);
        mTitleBar.setTopTitle(TAB_TITLES[position]);
        mFragments[position].onShowInParentActivity(this);
    }

    /**
     * Notification extras (PushJumpUtil), and the "jump" code with its network from the push
     * and switch screens.
     */
    private void handleIntent(Intent intent) {
        PushJumpUtil.jump(this, intent);
        int jump = intent.getIntExtra("jump", -1);
        String networkId = intent.getStringExtra("network_id");
        if (jump != -1 && !VerifyTools.isEmpty(networkId) && !networkId.equals(RuntimeConfig.getCurrentNetworkId())) {
            XiaoMiPushJump.switch2AppointedNetwork(this, networkId, intent.getExtras());
            return;
        }
        switch (jump) {
            case XiaoMiPushJump.XIAOMI_JUMP_TYPE_HOME:
                changeMenuPosition(0);
                break;
            case XiaoMiPushJump.XIAOMI_JUMP_TYPE_MENTIONS:
            case XiaoMiPushJump.XIAOMI_JUMP_TYPE_COMMENTS:
                changeMenuPosition(3);
                break;
            case XiaoMiPushJump.XIAOMI_JUMP_TYPE_TODO:
                PushJumpUtil.gotoTodo(this, null);
                break;
            case XiaoMiPushJump.XIAOMI_JUMP_TYPE_DM:
                changeMenuPosition(1);
                break;
            case XiaoMiPushJump.XIAOMI_JUMP_TYPE_TI:
                PushJumpUtil.gotoTeamInvite(this, null);
                break;
            default:
                break;
        }
    }

    /**
     * The switch screen stores the circle as current and opens a new home screen.
     */
    private void switchCircle(NetworkCircle circle) {
        Intent intent = new Intent(this, SwitchNetworkActivity.class);
        intent.putExtra(SwitchNetworkActivity.NETWORK, circle);
        intent.putExtra(SwitchNetworkActivity.NETWORK_ID, circle.getId());
        startActivity(intent);
        finish();
    }

    public void onEvent(SwitchCircleEvent event) {
        switchCircle(event.circle);
    }

    /**
     * The push service registered this device: the server learns where the user's pushes go.
     */
    public void onEvent(XiaoMiPushRegisterEvent event) {
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(
                CommonBusinessPacket.saveXiaoMiRegId(event.regId, UserPrefs.getUser().getId()), this, null);
    }

    /**
     * Drafts were saved or cleared: the me tab recounts them once its views exist.
     */
    public void onEvent(Draft.DraftCountChangeEvent event) {
        MyselfFragment myselfFragment = (MyselfFragment) mFragments[4];
        if (myselfFragment != null && myselfFragment.getView() != null) {
            myselfFragment.setDraftCount();
        }
    }
}
