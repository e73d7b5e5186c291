/*
 * Shows the signed-in user's profile page: portrait, name, job, company, department, four post and
 * follow counts, a draft count and unread markers. Taps on its rows are routed to other screens.
 * Fields are bound in onCreateView and listeners are attached in onViewCreated. onActivityCreated
 * then fills the page from cached RuntimeConfig counts and the UserPrefs user, and onResume
 * reloads the user through refreshUser. A successful response replaces mData, is written back to
 * UserPrefs, and redraws the text and counts. The draft count is queried through KdTaskManager,
 * with the query in run and the redraw in success.
 */
package com.norlavex.client.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.config.MelvenixConfiguration;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.dao.StatusDraftHelper;
import com.norlavex.client.data.prefs.AppPrefs;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.Count;
import com.norlavex.client.domain.User;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.media.UnreadRefreshUtil;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.network.toolbox.TaskManager;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.activity.ContactsActivity;
import com.norlavex.client.ui.activity.DownloadedAnnexActivity;
import com.norlavex.client.ui.activity.MelveNixAgreementActivity;
import com.norlavex.client.ui.activity.MyCircleListActivity;
import com.norlavex.client.ui.activity.StatusDraftActivity;
import com.norlavex.client.ui.activity.UserCommunityActivity;
import com.norlavex.client.ui.view.TitleBar;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.ThirdTokenUtil;
import com.norlavex.client.util.TrackUtil;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 个人用户信息Fragment
 */
public class MyselfFragment extends KDBaseFragment implements View.OnClickListener {

    @InjectView(R.id.iv_myself_portrait)
    protected ImageView ivPortrait;

    /**
     * Most recent user parsed from the showUser response, null until the first successful reply.
     * Click handlers pass 0 as the count while it is null.
     */
    private User mData;

    @InjectView(R.id.tv_myself_name)
    protected TextView tvName;

    @InjectView(R.id.tv_myself_jobTitle)
    protected TextView tvJobTitle;

    @InjectView(R.id.tv_myself_company)
    protected TextView tvCompany;

    @InjectView(R.id.tv_myself_department)
    protected TextView tvDepartment;

    /**
     * Tapping any of these four rows opens MyInfoFragmentActivity at a fixed position; the draft
     * row opens StatusDraftActivity instead.
     */
    @InjectView(R.id.ll_myself_weibo)
    protected RelativeLayout llWeibo;

    @InjectView(R.id.ll_myself_fans)
    protected RelativeLayout llFans;

    @InjectView(R.id.ll_myself_focus)
    protected RelativeLayout llFocus;

    @InjectView(R.id.ll_myself_favorite)
    protected RelativeLayout llFavorite;

    @InjectView(R.id.ll_myself_draft)
    protected RelativeLayout llDraft;

    @InjectView(R.id.tv_myself_weibo_number)
    protected TextView tvWeiboNumber;

    @InjectView(R.id.tv_myself_fans_number)
    protected TextView tvFansNumber;

    @InjectView(R.id.tv_myself_focus_number)
    protected TextView tvFocusNumber;

    @InjectView(R.id.tv_myself_favorite_number)
    protected TextView tvFavoriteNumber;

    @InjectView(R.id.tv_myself_draft_number)
    protected TextView tvDraftNumber;

    @InjectView(R.id.tv_myself_draft_desc)
    protected TextView tvDraftDesc;

    @InjectView(R.id.tv_myself_my_colleagues)
    protected TextView tvMyColleagues;

    @InjectView(R.id.tv_myself_cloudhub)
    protected TextView tvCloudHub;

    @InjectView(R.id.tv_myself_accout_and_safe)
    protected TextView tvAccountSafe;

    @InjectView(R.id.tv_myself_community)
    protected TextView tvCommunity;

    @InjectView(R.id.tv_myself_setting)
    protected TextView tvSetting;

    @InjectView(R.id.iv_myself_networks)
    protected ImageView ivNetworks;

    @InjectView(R.id.iv_myself_cloudhub)
    protected ImageView ivCloudhub;
    /**
     * Shown only while initMyWorkLayout finds no launchable package for the checked name.
     */
    @InjectView(R.id.iv_cloudhub_download)
    protected ImageView ivCloudhubDownload;

    @InjectView(R.id.ll_myself_networks)
    protected LinearLayout llMyNetworks;

    @InjectView(R.id.ll_myself_cloudhub)
    protected LinearLayout llCloudHub;

    @InjectView(R.id.tv_myself_teamwork)
    protected TextView tvTeamWork;

    @InjectView(R.id.tv_myself_download)
    TextView tvDownload;

    /**
     * Shows the invite count as a badge, a plain dot for unread community notices, or nothing;
     * refreshCircleVIew chooses which.
     */
    @InjectView(R.id.tv_myself_network_tips)
    protected TextView tvNetworkTips;
    /**
     * Set to INVISIBLE rather than GONE when there are no messages, so the row keeps its layout
     * space.
     */
    @InjectView(R.id.tv_myself_cloudhub_tips)
    protected TextView tvCloudHubTips;
    @InjectView(R.id.tv_myself_my_networks)
    protected TextView tvNetworkName;
    @InjectView(R.id.iv_myself_top_bg)
    protected ImageView ivTopBg;
    /**
     * Held in a field so that onDestroy can detach it from the view it was set on.
     */
    private Drawable surfaceBackBg;
    @InjectView(R.id.v_myself_line_three)
    protected ImageView ivLineThree;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A null root means the XML root's layout params are not resolved against container.
        // Injection happens before returning, so onViewCreated can already use every field.
        View myselfLayoutview = inflater.inflate(R.layout.fragment_myself, null);
        ButterKnife.inject(this, myselfLayoutview);
        return myselfLayoutview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        surfaceBackBg = ContextCompat.getDrawable(mActivity,R.drawable.app_pic_background_normal);
        // setBackground exists only from API 16; older devices need the deprecated
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            ivTopBg.setBackground(surfaceBackBg);
        }else{
            ivTopBg.setBackgroundDrawable(surfaceBackBg);

        }
        // Each of the 14 views registered here has a matching case in onClick; a view without a
        // listener would never reach its case.
        ivPortrait.setOnClickListener(this);
        llWeibo.setOnClickListener(this);
        llFans.setOnClickListener(this);
        llFocus.setOnClickListener(this);
        llFavorite.setOnClickListener(this);
        llDraft.setOnClickListener(this);
        tvMyColleagues.setOnClickListener(this);
        llCloudHub.setOnClickListener(this);
        llMyNetworks.setOnClickListener(this);
        tvAccountSafe.setOnClickListener(this);
        tvCommunity.setOnClickListener(this);
        tvSetting.setOnClickListener(this);
        tvTeamWork.setOnClickListener(this);
        tvDownload.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Draws from cached state first: message unread, community and invite counts, drafts and
        // the stored user. refreshUserInfo dereferences its argument, so UserPrefs.getUser must
        // return a user here.
        super.onActivityCreated(savedInstanceState);
        UnreadRefreshUtil.getXtMessageUnread();
        refreshXtMessageView(RuntimeConfig.getCount().getXtMessageCount());
        setCircleUnreadCount(RuntimeConfig.getCount());
        setDraftCount();
        refreshUserInfo(UserPrefs.getUser());
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the install check and the server reload pick up changes made
        // while another screen was in front.
        super.onResume();
        initMyWorkLayout();
        initDatas();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the callback stops the drawable from holding on to the view it was attached to
        // after the fragment is gone.
        if (surfaceBackBg != null) {
            // 解绑定
            surfaceBackBg.setCallback(null);
            surfaceBackBg = null;
        }
    }


    @Override
    public void onShowInParentActivity(Activity parent) {
        super.onShowInParentActivity(parent);
        // The cast means this fragment must be shown only inside HomeFragmentActivity; any other
        // parent throws ClassCastException. The bar is hidden, and its inner parts are also
        // configured while hidden.
        HomeFragmentActivity activity = (HomeFragmentActivity) parent;
        TitleBar titleBar = activity.getTitleBar();
        titleBar.setVisibility(View.GONE);
        titleBar.setLeftBtnStatus(View.INVISIBLE);
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.getLinearTitleView().setVisibility(View.VISIBLE);
        titleBar.getTitleOne().setVisibility(View.GONE);
        titleBar.setBottomDotVisibility(View.GONE);
    }

    @Override
    public void onShowRepeat(Activity parent) {
        super.onShowRepeat(parent);
    }


    @Override
    public void onClick(View v) {
        // Records the click before dispatching. For the four count rows the count only gates
        // navigation, and positions are 2 posts, 0 focus, 1 fans, 4 favorites. With mData still
        // null, tapping fans passes 0 and still opens position 1.
        NBSEventTrace.onClickEvent(v);
        switch (v.getId()) {
            case R.id.iv_myself_portrait:
                ActivityIntentTools.gotoActivityNotFinish(mActivity, UpdateUserInfoFragment.class);
                break;
            case R.id.ll_myself_weibo:
                gotoMyInfo(2, (null != mData) ? mData.getStatusesCount() : 0);
                TrackUtil.traceEvent(mActivity, TrackUtil.MEMODULE_SETTING, TrackUtil.KD_EVENT_LABEL_STATUS);
                break;
            case R.id.ll_myself_focus:
                gotoMyInfo(0, (null != mData) ? mData.getFriendsCount() : 0);
                TrackUtil.traceEvent(mActivity, TrackUtil.MEMODULE_SETTING, TrackUtil.KD_EVENT_LABEL_FOLLOW);
                break;
            case R.id.ll_myself_fans:
                gotoMyInfo(1, (null != mData) ? mData.getFollowersCount() : 0);
                TrackUtil.traceEvent(mActivity, TrackUtil.MEMODULE_SETTING, TrackUtil.KD_EVENT_LABEL_FRIENDS);
                break;
            case R.id.ll_myself_favorite:
                gotoMyInfo(4, (null != mData) ? mData.getFavouritesCount() : 0);
                TrackUtil.traceEvent(mActivity, TrackUtil.MEMODULE_SETTING, TrackUtil.KD_EVENT_LABEL_FAVORITE);
                break;
            case R.id.ll_myself_draft:
                ActivityIntentTools.gotoActivityNotFinish(getActivity(), StatusDraftActivity.class);
                TrackUtil.traceEvent(mActivity, TrackUtil.MEMODULE_SETTING, TrackUtil.KD_EVENT_LABEL_DRAFT);
                break;
            case R.id.ll_myself_networks:
                // The pending invite count comes from the shared RuntimeConfig counts and travels
                // to the circle list under the extra key intent_being_join_count.
                long being_joined_count = RuntimeConfig.getCount().getInvite_count();
                Bundle bundle = new Bundle();
                bundle.putLong("intent_being_join_count", being_joined_count);
                ActivityIntentTools.gotoActivityNotFinishWithBundle(mActivity, MyCircleListActivity.class,bundle);
                TrackUtil.traceEvent(mActivity, TrackUtil.NETWORKMODULE_SIDEBAR_MORE);
                break;
            case R.id.tv_myself_my_colleagues:
                ActivityIntentTools.gotoActivityNotFinish(getActivity(), ContactsActivity.class);
                break;
            case R.id.ll_myself_cloudhub:
                ThirdTokenUtil.startKDdoWithCount(mActivity);
                TrackUtil.traceEvent(mActivity, TrackUtil.COMPANYMODULE_COMPANY, TrackUtil.KD_EVENT_LABEL_DO);
                break;
            case R.id.tv_myself_accout_and_safe:
                // Opens the same UpdateUserInfoFragment class as the portrait tap, through a plain
                // Intent instead of ActivityIntentTools.
                Intent intent = new Intent();
                intent.setClass(mActivity, UpdateUserInfoFragment.class);
                startActivity(intent);
                break;
            case R.id.tv_myself_setting:
                startActivity(new Intent(getActivity(), SettingFragment.class));
                break;
            case R.id.tv_myself_community:

                // The title is a fixed literal and the URL a configuration constant, both handed
                // to the community screen as bundle extras.
                Bundle b = new Bundle();
                b.putString("intent_title_from", "意见反馈");
                b.putString("intent_url_from", MelvenixConfiguration.USER_COMMUNITY_URL);
                ActivityIntentTools.gotoActivityNotFinishWithBundle(mActivity, UserCommunityActivity.class, b);
                break;
            case R.id.tv_myself_teamwork:
                String title = MelvenixApplication.getContext().getString(R.string.myself_team_work);
                MelveNixAgreementActivity.startActiity(mActivity, title,MelvenixConfiguration.TEAM_WORK_URL);
                break;
            case R.id.tv_myself_download:
                DownloadedAnnexActivity.go2DowloadedIndex(mActivity,false);
                break;
            default:
                break;
        }
    }


    /**
     * The cached user is read from UserPrefs only while the field is null; later resumes reuse the
     * same object. Whatever the branch outcome, loadData and refreshUser both run on every call.
     */
    private void initDatas() {
        if (user == null)
            user = UserPrefs.getUser();
            loadData(user);
        refreshUser();
    }

    /**
     * User whose id is sent to showUser. Set once from UserPrefs and never replaced by the server
     * copy, which goes to mData.
     */
    private User user;

    private void refreshUser() {
        // Without a user no request is sent. The response JSON is parsed into a User, stored
        // through UserPrefs.setUser, and used to redraw the header, the text fields and the
        // counts. A WeiboException from parsing, or a failed request, is only printed, and the
        // views keep their previous values.
        if (user != null) {
            HttpClientKDJsonGetPacket packet = AccountBusinessPacket.showUser(user.getId());
            HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, getActivity(), new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
                @Override
                public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
                    JSONObject jsonObject = packet.mJsonObject;
                    try {
                        mData = new User(jsonObject);
                        if (mData != null) {
                            UserPrefs.setUser(mData);
                            updateTeamWorkHeader(mData.statusesCount);
                            refreshUserInfo(mData);
                            loadData(mData);

                        }
                    } catch (WeiboException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(int Id, HttpClientKDJsonGetPacket packet, AbsException error) {
                    error.printStackTrace();
                }
            });
        }
    }


    /**
     * Does nothing while the team-work-deleted flag is set. Otherwise it stores the new statuses
     * count as the network status only when it differs. With 5 stored, 7 writes 7 and 5 writes
     * nothing.
     */
    private void updateTeamWorkHeader(int newerCount) {
        if (AppPrefs.getTeamWorkDeleted()) {
            return;
        }
        int currentCount = UserPrefs.getMyCurrentNetworkStatus();
        if (newerCount != currentCount) {
            UserPrefs.setMyCurrentNetworkStatus(newerCount);
        }
    }

    /**
     * 根据是否已安装客户端显示下载提示
     */
    private void initMyWorkLayout() {
        PackageManager mpm = mActivity.getPackageManager();
        // A non-null launch intent means the package is installed and launchable, so the download
        // marker is hidden.
        if (mpm.getLaunchIntentForPackage("com.melvenix.client") != null) {
            ivCloudhubDownload.setVisibility(View.GONE);
        } else {
            ivCloudhubDownload.setVisibility(View.VISIBLE);
        }
    }

    /**
     * count is used only to block navigation: -1 returns without opening anything, while 0 and
     * above open the screen with pos as the position extra.
     */
    private void gotoMyInfo(int pos, int count) {
        if (count < 0) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), MyInfoFragmentActivity.class);
        intent.putExtra("position", pos);
        startActivity(intent);
    }

    /**
     * user must be non-null. A URL ending in id= has no id and shows the default portrait.
     * Otherwise the image is skipped when the new URL still contains the stored fragment. For a
     * new URL, the text between its first and second occurrence of id is stored and url plus
     * &spec=180 is loaded. Empty name, job, company and department show as empty text. The network
     * name falls back to the myself_my_network string.
     */
    private void refreshUserInfo(User user) {
        //首先执行加载用户头像
        if(user.profileImageUrl !=null && user.profileImageUrl.endsWith("id=")){
            ivPortrait.setImageResource(R.drawable.common_img_userpic_normal);
        }else{
            if (!VerifyTools.isEmpty(currentPortraitUrl) && user.profileImageUrl.contains(currentPortraitUrl)) {

            } else {
                //更新头像
                if (VerifyTools.isEmpty(user.profileImageUrl)) {
                    // An empty URL loads no image, but the name and the other text fields below
                    // are still set.
                } else {
                currentPortraitUrl = user.profileImageUrl.split("id")[1];
                String url = user.profileImageUrl+"&spec=180";
                ImageLoaderUtils.displayImage(url, ivPortrait, R.drawable.common_img_userpic_normal, false,12);
                }
            }
        }


    /*用户名称*/
        tvName.setText(VerifyTools.isEmpty(user.screenName) ? "" : user.screenName);
    /*用户的职位信息*/
        tvJobTitle.setText(VerifyTools.isEmpty(user.job_title) ? "" : user.job_title);
    /*用户的公司*/
        tvCompany.setText(VerifyTools.isEmpty(user.companyName) ? "" : user.companyName);
    /*用户工作部门*/
        tvDepartment.setText(VerifyTools.isEmpty(user.department) ? "" : user.department);
    /*我的网络名称的设置*/
        tvNetworkName.setText(VerifyTools.isEmpty(UserPrefs.getCurrentNetworkName()) ? getString(R.string.myself_my_network) : UserPrefs.getCurrentNetworkName());


    }




    /**
     * 加载数据
     */
    private void loadData(User user) {
        // Negative counts display as 0, so -1 becomes 0; the string concatenation turns the int
        // into text. Draft numbers are set separately by refreshDraftView.
        tvWeiboNumber.setText("" + (user.getStatusesCount() > 0 ? user.getStatusesCount() : 0));
        tvFocusNumber.setText("" + (user.getFriendsCount() > 0 ? user.getFriendsCount() : 0));
        tvFansNumber.setText("" + (user.getFollowersCount() > 0 ? user.getFollowersCount() : 0));
        tvFavoriteNumber.setText("" + (user.getFavouritesCount() > 0 ? user.getFavouritesCount() : 0));
    }

    /**
     * Invites take priority over community notices. Counts 1 to 98 show as digits, and 99 or more
     * show as 99+. With no invites but unread notices, an empty 16px dot is shown; with neither,
     * the badge is hidden.
     */
    public void refreshCircleVIew(long inviteUnread, int unread) {
        if (inviteUnread > 0) {
            tvNetworkTips.setText((inviteUnread < 99) ? String.valueOf(inviteUnread) : "99+");
            tvNetworkTips.setBackgroundResource(R.drawable.app_pic_point_normal);
            tvNetworkTips.setVisibility(View.VISIBLE);
        } else if (unread > 0) {
            tvNetworkTips.setText("");
            tvNetworkTips.setWidth(MelvenixApplication.getContext().getResources().getDimensionPixelSize(R.dimen.px16));
            tvNetworkTips.setHeight(MelvenixApplication.getContext().getResources().getDimensionPixelSize(R.dimen.px16));
            tvNetworkTips.setBackgroundResource(R.drawable.app_pic_point_small_normal);
            tvNetworkTips.setVisibility(View.VISIBLE);
        } else {
            tvNetworkTips.setVisibility(View.GONE);
        }
    }


    /**
     * 刷新草稿箱的个数
     */
    public void refreshDraftView(int draftCount) {

        // Zero or negative uses the normal number and description colors, and any positive count
        // highlights both. The shown number is clamped at 0.
        if (draftCount <= 0) {
            tvDraftNumber.setTextColor(mActivity.getResources().getColor(R.color.common_myself_number));
            tvDraftDesc.setTextColor(mActivity.getResources().getColor(R.color.common_myself_desc));
        } else {
            tvDraftNumber.setTextColor(mActivity.getResources().getColor(R.color.common_myself_highlight));
            tvDraftDesc.setTextColor(mActivity.getResources().getColor(R.color.common_myself_highlight));
        }
        tvDraftNumber.setText("" + ( (draftCount > 0) ? draftCount : 0));
    }

    /**
     * Part of the last loaded portrait URL. It is null until a portrait is loaded and is compared
     * against each new URL in refreshUserInfo.
     */
    private String currentPortraitUrl;


    /**
     * 查询草稿箱的数据
     */
    public void setDraftCount() {
        // With no current network id, no query runs and the draft number keeps its layout default.
        if (VerifyTools.isEmpty(RuntimeConfig.getCurrentNetworkId())) {
            return;
        }
        // run stores the queried count in the task's own field, and success hands it to
        // refreshDraftView. fail is empty, so the previous number stays on screen.
        KdTaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

            private int draftCount;

            @Override
            public void run(Object arg) throws AbsException {
                StatusDraftHelper draftHelper = new StatusDraftHelper();
                draftCount = draftHelper.queryCount();
            }

            @Override
            public void success(Object arg) {
                refreshDraftView(draftCount);
            }

            @Override
            public void fail(Object arg, AbsException error) {
            }
        });
    }

    public void refreshXtMessageView(long xtMessageCount) {
        if (xtMessageCount > 0) {
            tvCloudHubTips.setVisibility(View.VISIBLE);
        } else {
            tvCloudHubTips.setVisibility(View.INVISIBLE);
        }
    }



    /**
     * 统计社区的未读个数并刷新显示
     */
    private void setCircleUnreadCount(Count count) {
        // Sums every value in the community notice map, so {a:2, b:3} gives 5, and an empty map
        // gives 0. The sum and the invite count go to refreshCircleVIew, where any invite count
        // above 0 wins.
        long invite_count = count.getInvite_count();
        int circleUnreadCount = 0;
        HashMap<String,Integer> circleMap = count.getCommunityNotices();
        if(circleMap.size()>0){
            Iterator<Integer> circleIterators = circleMap.values().iterator();
            while(circleIterators.hasNext()){
                circleUnreadCount += circleIterators.next();
            }
        }

        refreshCircleVIew(invite_count,circleUnreadCount);
    }

}
