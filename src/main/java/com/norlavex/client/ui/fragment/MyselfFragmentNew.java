/*
 * Shows the signed-in user's profile page: a portrait and name header with a zooming background,
 * tiles with status, follow, follower, favourite and draft counts, a badge for unread work
 * notices, and a feedback entry, all added as header views of one list. Views are bound in
 * onViewCreated, then onActivityCreated creates the draft helper and fills cached counts and
 * badges, and onResume reloads the user from preferences and the server. The helper must exist
 * before refreshUserInfo reads the draft count. Event-bus callbacks update the draft badge, the
 * unread badge and the zoom bounds while the view exists, and onClick routes every tile to its
 * screen.
 */
package com.norlavex.client.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.dao.StatusDraftHelper;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.Count;
import com.norlavex.client.domain.Draft;
import com.norlavex.client.domain.User;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.image.ImageLoaderUtils;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.activity.ContactsActivity;
import com.norlavex.client.ui.activity.StatusDraftActivity;
import com.norlavex.client.ui.activity.UserCommunityActivity;
import com.norlavex.client.ui.view.BadgeView;
import com.norlavex.client.ui.view.ParallaxScollListView;
import com.norlavex.client.ui.view.TitleBar;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.ThirdTokenUtil;
import com.norlavex.client.util.TrackUtil;
import com.norlavex.client.util.VerifyTools;

import org.json.JSONObject;

public class MyselfFragmentNew extends KDBaseFragment implements View.OnClickListener {

    /**
     * Last draft total read in refreshUserInfo; setDraftCount uses its own local copy instead.
     */
    private int draftCount;
    /**
     * Created in initValue during onActivityCreated, so refreshUserInfo only works once that has
     * run.
     */
    private StatusDraftHelper draftHelper;
    private View headerOne;
    private View headerTwo;
    private View headerFeedback;
    private ParallaxScollListView parallaxScollListView;
    private ImageView ivZoomBackground;

    protected RelativeLayout rlFollow;
    protected RelativeLayout rlFriend;
    protected TextView tvFollowCount;
    protected TextView tvFriendCount;
    protected ImageView ivUserProtrait;
    protected TextView tvUsername;
    protected TextView tvDepartment;
    protected TextView tvJobTitle;

    //首页二级页面
    protected RelativeLayout rlStatus;
    protected RelativeLayout rlFavourite;
    protected RelativeLayout rlSetting;
    protected RelativeLayout rlContacts;
    protected LinearLayout rlDraft;
    protected LinearLayout rlDo;

    protected TextView tvStatusCount;
    protected TextView tvFavouriteCount;
    protected TextView tvContactsCount;
    protected TextView tvDraftCount;
    protected ImageView ivDraft;
    protected ImageView ivDo;
    protected ImageView ivDoDownload;
    private ViewTreeObserver viewTreeObserver;
    /**
     * User built from the latest server response; null until the first request succeeds, and
     * onClick then passes count 0 to gotoMyInfo.
     */
    private User mData;
    /**
     * User read from preferences; initDatas uses it for the request id and refreshUserInfo
     * replaces it on each call.
     */
    private User user;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        initDatas();
        refreshUserInfo();
        initMyWorkLayout();
        Log.e("Myself", "onResume");
    }

    @Override
    public void onShowInParentActivity(final Activity parent) {
        super.onShowInParentActivity(parent);

        // Requires the host to be a HomeFragmentActivity; any other activity makes this cast
        // throw.
        TitleBar titleBar = ((HomeFragmentActivity) parent).getTitleBar();
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTitleTwoStatus(View.GONE);
        titleBar.setTopTitleTextColor(Color.parseColor("#000000"));
        titleBar.getTitleOne().setBackgroundResource(android.R.color.transparent);
        titleBar.getLlTopTitleCenter().setBackgroundResource(android.R.color.transparent);
    }

    @Override
    public void onShowRepeat(Activity parent) {
        super.onShowRepeat(parent);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout parameters are not applied to the
        // root view.
        return inflater.inflate(R.layout.fragment_myself_new, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initValue();
        // The draft badge and the unread badge are built here because initViews has already bound
        // ivDraft and ivDo in onViewCreated.
        setDraftCount();
        setDoCount(RuntimeConfig.getCount());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The check stops a second registration when the view is created again for the same
        // fragment instance.
        if (!EventBusHelper.isRegister(this)) {
            EventBusHelper.register(this);
        }

        initViews(view);

        viewTreeObserver = view.getViewTreeObserver();
        // Fires before every frame, so the focus event is posted again on each redraw; returning
        // true lets the frame draw.
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                EventBusHelper.post(new MyselfFragmentTemp.OnHomeActivityFocusEvent(true));
                return true;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated so callbacks never reach views that were
        // destroyed.
        if (EventBusHelper.isRegister(this)) {
            EventBusHelper.unregister(this);
        }
    }

    private void initValue() {
        draftHelper = new StatusDraftHelper();
        initDatas();
    }

    private void refreshUserInfo() {
        user = UserPrefs.getUser();
        // A URL ending in "id=" carries no id value, so the bundled default portrait is shown
        // instead of loading a broken image.
        if(user.profileImageUrl == null || user.profileImageUrl.endsWith("id=")){
            ivUserProtrait.setImageResource(R.drawable.portrait);
        }else{
            // Requests a sized image by adding a query parameter, e.g. "…?id=42" becomes
            // "…?id=42&spec=180".
            String portraitUrl = user.profileImageUrl+"&spec=180";
            ImageLoaderUtils.displayImage(portraitUrl, ivUserProtrait, R.drawable.portrait, false, 100);
        }

        // Missing profile fields are shown as empty text, so values from an earlier user are not
        // left on screen.
        tvUsername.setText(VerifyTools.isEmpty(user.screenName) ? "" : user.screenName);
        tvDepartment.setText(VerifyTools.isEmpty(user.department) ? "" : user.department);
        tvJobTitle.setText(VerifyTools.isEmpty(user.job_title) ? "" : user.job_title);

        draftCount = draftHelper.queryCount();
        // A negative count from the helper is shown as 0.
        tvDraftCount.setText("" + (draftCount > 0 ? draftCount: 0));
    }

    private void initViews(View view) {
        parallaxScollListView = (ParallaxScollListView) view.findViewById(R.id.pslv_myself);
        // Headers are added in order: profile, count tiles, then feedback, and they make up the
        // whole visible list.
        headerOne = LayoutInflater.from(mActivity).inflate(R.layout.header_listview_myself, null);

        //HeaderOne
        ivZoomBackground = (ImageView) headerOne.findViewById(R.id.layout_header_image);
        ivUserProtrait = (ImageView) headerOne.findViewById(R.id.iv_myself_portrait);
        tvUsername = (TextView) headerOne.findViewById(R.id.tv_myself_username);
        tvDepartment = (TextView) headerOne.findViewById(R.id.tv_myself_department);
        tvJobTitle = (TextView) headerOne.findViewById(R.id.tv_myself_job_title);
        ivUserProtrait.setOnClickListener(this);

        // The background image of the first header is handed to the list, which stretches it when
        // the list is pulled past its top.
        parallaxScollListView.setParallaxImageView(ivZoomBackground);
        parallaxScollListView.addHeaderView(headerOne);

        //HeaderTwo
        headerTwo = LayoutInflater.from(mActivity).inflate(R.layout.header_listview_myself_second, null);
        rlFollow = (RelativeLayout) headerTwo.findViewById(R.id.rl_follow);
        rlFriend = (RelativeLayout) headerTwo.findViewById(R.id.rl_friend);
        rlStatus = (RelativeLayout) headerTwo.findViewById(R.id.rl_status);
        rlDraft = (LinearLayout) headerTwo.findViewById(R.id.rl_draft);
        rlFavourite = (RelativeLayout) headerTwo.findViewById(R.id.rl_favourite);
        rlContacts = (RelativeLayout) headerTwo.findViewById(R.id.rl_contacts);
        rlDo = (LinearLayout) headerTwo.findViewById(R.id.rl_do);
        rlSetting = (RelativeLayout) headerTwo.findViewById(R.id.rl_setting);

        ivDoDownload = (ImageView) headerTwo.findViewById(R.id.iv_do_download);
        ivDo = (ImageView) headerTwo.findViewById(R.id.iv_do);
        ivDraft = (ImageView) headerTwo.findViewById(R.id.iv_draft);

        tvFollowCount = (TextView) headerTwo.findViewById(R.id.tv_follow_count);
        tvFriendCount = (TextView) headerTwo.findViewById(R.id.tv_friend_count);
        tvStatusCount = (TextView) headerTwo.findViewById(R.id.tv_status_count);
        tvDraftCount = (TextView) headerTwo.findViewById(R.id.tv_draft_count);
        tvFavouriteCount = (TextView) headerTwo.findViewById(R.id.tv_favourite_count);
        tvContactsCount = (TextView) headerTwo.findViewById(R.id.tv_contacts_count);

        rlFollow.setOnClickListener(this);
        rlFriend.setOnClickListener(this);
        rlStatus.setOnClickListener(this);
        rlDraft.setOnClickListener(this);
        rlFavourite.setOnClickListener(this);
        rlContacts.setOnClickListener(this);
        rlDo.setOnClickListener(this);
        rlSetting.setOnClickListener(this);

        parallaxScollListView.addHeaderView(headerTwo);


        // The feedback row is a generic one-line header whose label is set in code.
        headerFeedback = LayoutInflater.from(mActivity).inflate(R.layout.header_myself_new_simple, null);
        TextView textView = (TextView)headerFeedback.findViewById(R.id.tv_header_myself_text);
        textView.setText("意见反馈");
        headerFeedback.setOnClickListener(this);
        parallaxScollListView.addHeaderView(headerFeedback);
        // The adapter reports zero rows, so getView is never called and only the header views are
        // shown.
        parallaxScollListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return null;
            }
        });

    }

    private void initMyWorkLayout(){
        // The download hint stays visible only while no launch intent exists for that package,
        // meaning the app is not installed.
        PackageManager pm=mActivity.getPackageManager();
        //判断是否安装工作圈
        if(pm.getLaunchIntentForPackage("com.melvenix.client") != null){
            ivDoDownload.setVisibility(View.GONE);
        }else{
            ivDoDownload.setVisibility(View.VISIBLE);
        }
    }

    private void initDatas() {
        // Cached counts are shown at once so the tiles are not blank while the server request
        // runs.
        loadLocalDatas();
        if (user == null) {
            user = UserPrefs.getUser();
        }
        // Without a stored user there is no id to query, so only the cached counts are shown.
        if (user == null) {
            return;
        }
        HttpClientKDJsonGetPacket packet = AccountBusinessPacket.showUser(this.user.getId());
        // The request runs through the shared engine tied to the host activity, and its result
        // arrives in one of the callbacks below.
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, getActivity(), new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

            @Override
            public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
                JSONObject json = packet.mJsonObject;

                try {
                    // The server user is saved first so the refreshUserInfo call below reads the
                    // new data from preferences.
                    mData = new User(json);
                    if (mData != null) {
                        UserPrefs.setUser(mData);
                        refreshUserInfo();
                        loadDatas(mData);
                        saveDatas(mData);
                    }
                } catch (WeiboException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int Id, HttpClientKDJsonGetPacket packet,
                               AbsException exception) {
                // A failed request only logs its error, and the cached counts stay on screen.
                exception.printStackTrace();
            }
        });
    }

    private void gotoMyInfo(int position, int count) {
        // Negative counts block navigation, while 0 still opens the list; the position picks the
        // tab, e.g. 0 for follows and 4 for favourites.
        if (count >= 0) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), MyInfoFragment.class);
            intent.putExtra("position", position);
            startActivity(intent);
        }
    }

    private void loadLocalDatas() {
        // Cache keys mirror saveDatas: the follow tile holds friendsCount and the friend tile
        // holds followersCount.
        tvStatusCount.setText("" + UserPrefs.getStatus_count());
        tvFriendCount.setText("" + UserPrefs.getFriend_count());
        tvFollowCount.setText("" + UserPrefs.getFollow_count());
        tvFavouriteCount.setText("" + UserPrefs.getFavourite_count());
    }

    private void loadDatas(User user) {
        // Each count is clamped at 0, e.g. -1 from the server is shown as 0.
        tvStatusCount.setText(""
                + (user.getStatusesCount() > 0 ? user.getStatusesCount() : 0));
        tvFollowCount.setText(""
                + (user.getFriendsCount() > 0 ? user.getFriendsCount() : 0));
        tvFriendCount.setText(""
                + (user.getFollowersCount() > 0 ? user.getFollowersCount() : 0));
        tvFavouriteCount.setText("" + (user.getFavouritesCount() > 0 ? user.getFavouritesCount() : 0));
    }

    private void saveDatas(User user) {
        // Saved in the same key-to-field mapping that loadLocalDatas reads, so cached and fresh
        // values land on the same tiles.
        UserPrefs.setStatus_count(user.statusesCount);
        UserPrefs.setFavourite_count(user.favouritesCount);
        UserPrefs.setFollow_count(user.friendsCount);
        UserPrefs.setFriend_count(user.followersCount);
    }

    public void setDraftCount() {

        // Nothing changes without a current network id, so the badge and text keep their old
        // state.
        if (!VerifyTools.isEmpty(RuntimeConfig
                .getCurrentNetworkId())) {

            StatusDraftHelper draftHelper = new StatusDraftHelper();
            int draftCount = draftHelper.queryCount();
            BadgeView bvDraft;
            // One BadgeView is stored in the icon's tag and reused, so repeated calls do not stack
            // badges on the icon.
            if (ivDraft.getTag() == null) {
                bvDraft = new BadgeView(mActivity, ivDraft);
                ivDraft.setTag(bvDraft);
            } else {
                bvDraft = (BadgeView) ivDraft.getTag();
            }

            // Three cases: above 99 shows "N+", 1 to 99 shows the number, e.g. 7 shows "7", and 0
            // or less hides the badge.
            if (draftCount > 99) {
                bvDraft.setBadgePosition(2);
                bvDraft.setText("N+");
                bvDraft.showMiddleNumber();
            } else if (draftCount > 0) {
                bvDraft.setBadgePosition(2);
                bvDraft.setText(String.valueOf(draftCount));
                bvDraft.showMiddleNumber();
            } else {
                bvDraft.hide();
            }

            tvDraftCount
                    .setText("" + (draftCount > 0 ? draftCount : 0));
        }
    }

    public void setDoCount(Count count) {
        BadgeView bvKdDo;
        // Reuses the badge kept in the icon's tag, like setDraftCount, so one badge stays attached
        // to ivDo.
        if (ivDo.getTag() != null) {
            bvKdDo = (BadgeView) ivDo.getTag();
        } else {
            bvKdDo = new BadgeView(mActivity, ivDo);
            ivDo.setTag(bvKdDo);
        }

        // The shown value is read from RuntimeConfig's current count.
        long kdDoCount = RuntimeConfig.getCount().getXtMessageCount();
        if (kdDoCount > 0) {
            // Values of 100 or more are capped, e.g. 100 shows "99+" and 42 shows "42"; 0 hides
            // the badge.
            bvKdDo.setText(kdDoCount < 100 ? String.valueOf(kdDoCount) : "99+");
            bvKdDo.showMiddleNumber();
        } else {
            bvKdDo.hide();
        }
    }

    public void onEvent(MyselfFragmentTemp.OnHomeActivityFocusEvent event) {
        // 当前fragment的弹性拉伸属性应该根据Home的平行滑动事件焦点控制
        if (event.isFocus()) {
            // Resets the list's stretch bounds to 2.0 each time the home screen reports focus,
            // including the focus event this fragment posts before each draw.
            parallaxScollListView.setViewsBounds(2.0);
        }
    }

    //草稿箱列表数据改变后的回调
    public void onEvent(Draft.DraftCountChangeEvent event) {
        // Rebuilds the draft badge and tile text from a fresh database count after drafts change.
        setDraftCount();
    }

    //工作圈未读通知数量改变后的回调
    public void onEvent(Count.UnreadChangedEvent event) {
        // Called with the event's count, but setDoCount takes its number from RuntimeConfig.
        setDoCount(event.getCount());
    }


    @Override
    public void onClick(View v) {
        if (v == rlFollow) {// 关注
            // Passes 0 when no server data has loaded yet, so the screen still opens.
            gotoMyInfo(0, mData != null ? mData.getFriendsCount() : 0);
            //统计自定义事件-"我的"模块-关注
            TrackUtil.traceEvent(mActivity, TrackUtil.MEMODULE_SETTING, TrackUtil.KD_EVENT_LABEL_FOLLOW);
        } else if (v == rlFriend) {// 粉丝
            gotoMyInfo(1, mData != null ? mData.getFollowersCount() : 0);
            //统计自定义事件-"我的"模块-粉丝
            TrackUtil.traceEvent(mActivity, TrackUtil.MEMODULE_SETTING, TrackUtil.KD_EVENT_LABEL_FRIENDS);
        } else if (v == rlStatus) {// 微博
            gotoMyInfo(2, mData != null ? mData.getStatusesCount() : 0);
            //统计自定义事件-"我的"模块-微博
            TrackUtil.traceEvent(mActivity, TrackUtil.MEMODULE_SETTING, TrackUtil.KD_EVENT_LABEL_STATUS);
        } else if (v == rlDraft) {// 草稿箱
            // Opens the draft list without finishing the host activity; no count check is made,
            // unlike the tiles that use gotoMyInfo.
            ActivityIntentTools.gotoActivityNotFinish(getActivity(),
                    StatusDraftActivity.class);
            //统计自定义事件-"我的"模块-草稿箱
            TrackUtil.traceEvent(mActivity, TrackUtil.MEMODULE_SETTING, TrackUtil.KD_EVENT_LABEL_DRAFT);
        } else if (v == rlFavourite) {//收藏
            gotoMyInfo(4, mData != null ? mData.getFavouritesCount() : 0);
            //统计自定义事件-"我的"模块-收藏
            TrackUtil.traceEvent(mActivity, TrackUtil.MEMODULE_SETTING, TrackUtil.KD_EVENT_LABEL_FAVORITE);
        } else if (v == rlContacts) {// 联系人
            ActivityIntentTools.gotoActivityNotFinish(getActivity(),
                    ContactsActivity.class);
        } else if (v == ivUserProtrait) {// 修改用户信息界面
            Intent intent = new Intent();
            intent.setClass(mActivity, UpdateUserInfoFragment.class);
            startActivity(intent);
        } else if (v == headerFeedback) {//意见反馈
            String url = "http://forum.example/thirdapp/forum/fromBuluo";
            // The title and address are passed in the bundle under the keys the community screen
            // reads.
            Bundle bundle = new Bundle();
            bundle.putString("intent_title_from","意见反馈");
            bundle.putString("intent_url_from",url);
            ActivityIntentTools.gotoActivityNotFinishWithBundle(mActivity, UserCommunityActivity.class, bundle);
        } else if (v == rlDo) {//工作圈
            // The helper is handed only the activity; the unread count shown on the badge is not
            // passed to it here.
            ThirdTokenUtil.startKDdoWithCount(mActivity);
            //统计自定义事件-"我的"模块-工作圈
            TrackUtil.traceEvent(mActivity, TrackUtil.COMPANYMODULE_COMPANY, TrackUtil.KD_EVENT_LABEL_DO);
        } else if (v == rlSetting) {//设置
            Intent intent = new Intent(getActivity(), SettingFragment.class);
            startActivity(intent);
        }
    }
}
