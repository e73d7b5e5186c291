/*
 * Shows the signed-in user's profile page as a parallax-scrolling list, with a header holding
 * portrait, name, department and job title, and eight rows built from the parallel images and
 * texts arrays into pslvItems. Row counts come first from UserPrefs, then from a showUser request
 * whose result overwrites them and is saved back to UserPrefs; the draft row's count comes from
 * StatusDraftHelper. The lifecycle order matters: onViewCreated builds the views and rows,
 * onActivityCreated creates draftHelper and starts a fetch, and onResume fetches again and
 * refreshes the header. PSLVAdapter sends row clicks to onPSLVClick by string id, and an event
 * posted before each draw comes back to this fragment to set the list bounds.
 */
package com.norlavex.client.ui.fragment;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.dao.StatusDraftHelper;
import com.norlavex.client.data.prefs.UserPrefs;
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
import com.norlavex.client.ui.view.BadgeView;
import com.norlavex.client.ui.view.ParallaxScollListView;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.VerifyTools;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyselfFragmentTemp extends KDBaseFragment{

    protected ImageView ivUserProtrait;
    protected TextView tvUsername;
    protected TextView tvDepartment;
    protected TextView tvJobTitle;

    /**
     * user is read from UserPrefs; mData holds the last successful showUser response and stays
     * null until then, so the click handlers fall back to a count of 0.
     */
    private User user;
    private User mData;

    /**
     * images and texts are parallel: index i gives row i. Other methods write counts by fixed
     * position (2 drafts, 3 favorites, 5 fans, 6 follows, 7 posts), so reordering these arrays
     * misplaces the counts.
     */
    private int images[] = { R.drawable.myself_maillisticon, R.drawable.myself_cardicon,
            R.drawable.myself_drafticon, R.drawable.myself_pixelicon, R.drawable.myself_settingicon, R.drawable.myself_fans,
            R.drawable.myself_follows, R.drawable.myself_weiboicon };
    private int texts[] = { R.string.setting_contacts, R.string.setting_card,
            R.string.setting_draft, R.string.setting_favorite, R.string.setting_setting, R.string.setting_fans,
            R.string.setting_follows, R.string.setting_weibo };

    private ImageView ivZoomBackground;
    private ParallaxScollListView parallaxScollListView;
    private ViewTreeObserver viewTreeObserver;
    private PSLVAdapter pslvAdapter;
    private ArrayList<PSLVItem> pslvItems;

    private StatusDraftHelper draftHelper;
    private int draftCount;

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fag_myself_temp, null);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unregistered in onDestroyView; the check prevents a second registration while one is
        // still active.
        if (!EventBusHelper.isRegister(this))
            EventBusHelper.register(this);
        initViews(view);

        viewTreeObserver = view.getViewTreeObserver();
        // The listener is never removed, so it runs before every frame drawn. Returning true lets
        // each draw go ahead, and the posted event reaches onEvent because this fragment is
        // registered.
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                EventBusHelper.post(new OnHomeActivityFocusEvent(true));
                return true;
            }
        });
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        if (EventBusHelper.isRegister(this))
            EventBusHelper.unregister(this);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initValue runs here because onActivityCreated comes before onResume, and refreshUserInfo
        // in onResume needs draftHelper to exist.
        initValue();
    }

    @Override public void onShowInParentActivity(Activity activity) {
        // The host must be a HomeFragmentActivity, or this cast throws ClassCastException.
        HomeFragmentActivity parent = (HomeFragmentActivity) activity;
        parent.getTitleBar().setRightBtnStatus(View.INVISIBLE);
    }

    @Override public void onShowRepeat(Activity activity) {
        super.onShowRepeat(activity);
    }

    @Override public void onResume() {
        super.onResume();
        // Runs on every resume, so the counts and header refresh when the user returns from a page
        // opened from the list.
        initDatas();
        refreshUserInfo();

        Log.e("Myself", "onResume");
    }

    private void refreshUserInfo(){
        user = UserPrefs.getUser();

        // Falls back to the bundled portrait when there is no URL or when it ends with "id=" with
        // no value after it. Otherwise "&spec=180" is appended, so "...?id=42" becomes
        // "...?id=42&spec=180".
        if (user.profileImageUrl == null || user.profileImageUrl.endsWith("id=")) {
            ivUserProtrait.setImageResource(R.drawable.portrait);
        } else {
            String portraitUrl = user.profileImageUrl+"&spec=180";
            ImageLoaderUtils.displayImage(portraitUrl, ivUserProtrait, R.drawable.portrait, false, 100);
        }
        // Empty or missing fields show as an empty string rather than keeping an older value.
        tvUsername.setText((!VerifyTools.isEmpty(user.screenName))? user.screenName : "");
        tvDepartment.setText((!VerifyTools.isEmpty(user.department))? user.department : "");
        tvJobTitle.setText((!VerifyTools.isEmpty(user.job_title))? user.job_title : "");

        draftCount = draftHelper.queryCount();
        // Negative query results are clamped, so -1 shows as 0 and the draft badge hides.
        pslvItems.get(2).count = (draftCount >0) ? draftCount : 0;
        pslvAdapter.notifyDataSetChanged();
    }

    private void initViews(View view){
        parallaxScollListView = (ParallaxScollListView) view.findViewById(R.id.layout_listview);

        View header =  LayoutInflater.from(mActivity).inflate(R.layout.header_listview_myself, null);
        ivZoomBackground = (ImageView) header.findViewById(R.id.layout_header_image);
        ivUserProtrait = (ImageView) header.findViewById(R.id.iv_myself_portrait);
        tvUsername = (TextView) header.findViewById(R.id.tv_myself_username);
        tvDepartment = (TextView) header.findViewById(R.id.tv_myself_department);
        tvJobTitle = (TextView) header.findViewById(R.id.tv_myself_job_title);

        parallaxScollListView.setParallaxImageView(ivZoomBackground);
        // The header is added before setAdapter, which older ListView versions require.
        parallaxScollListView.addHeaderView(header);

        pslvItems = new ArrayList<PSLVItem>();
        // Loops over images.length, so texts must have at least as many entries.
        for (int i = 0; i < images.length; i++) {
            pslvItems.add(new PSLVItem(images[i], texts[i], 0));
        }

        pslvAdapter = new PSLVAdapter();
        parallaxScollListView.setAdapter(pslvAdapter);
    }

     private void initValue(){
         draftHelper = new StatusDraftHelper();
         initDatas();
    }

    private void initDatas() {
        // Cached counts show at once, while the network request below may replace them later.
        loadLocalDatas();

        // On the first call from initValue, refreshUserInfo has not run yet, so user is still null
        // here.
        if (user == null)
            user = UserPrefs.getUser();

        if (user!= null) {
            HttpClientKDJsonGetPacket packet = AccountBusinessPacket.showUser(user.getId());
            HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, getActivity(),
                    new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
                        @Override
                        public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
                            // If the User constructor throws WeiboException, it is only logged:
                            // mData is not set and the rows keep their cached counts.
                            JSONObject json = packet.mJsonObject;
                            try {
                                mData = new User(json);
                                if (mData != null) {
                                    loadDatas(mData);
                                    // Saving after display lets the next loadLocalDatas, on this
                                    // or a later launch, show these counts before the request
                                    // returns.
                                    saveDatas(mData);
                                }
                            } catch (WeiboException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(int Id, HttpClientKDJsonGetPacket packet,
                                AbsException exception) {
                            // On failure, only the stack trace is printed and the cached counts
                            // stay on screen.
                            exception.printStackTrace();
                        }
                    });
        }
    }

    /**
     * position picks the section the opened page shows. Callers pass 0 when mData is null, so the
     * page still opens before the fetch has succeeded.
     */
    private void gotoMyInfo(int position, int count) {
        if (count >= 0) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), MyInfoFragment.class);
            intent.putExtra("position", position);
            startActivity(intent);
        }

    }

    private void loadLocalDatas(){
        // UserPrefs friend count feeds row 6 (follows) and follow count feeds row 5 (fans).
        // saveDatas writes them with the same pairing, so the round trip stays consistent.
        pslvItems.get(7).count = UserPrefs.getStatus_count();
        pslvItems.get(6).count = UserPrefs.getFriend_count();
        pslvItems.get(5).count = UserPrefs.getFollow_count();
        pslvItems.get(3).count = UserPrefs.getFavourite_count();
        pslvAdapter.notifyDataSetChanged();
    }

    private void loadDatas(User user){
        // Each server count below zero is shown as 0; for example, a followersCount of -3 displays
        // 0.
        pslvItems.get(7).count = (user.getStatusesCount() > 0) ? user
                .getStatusesCount() : 0;
        pslvItems.get(6).count = (user.getFriendsCount() > 0) ? user
                .getFriendsCount() : 0;
        pslvItems.get(5).count = (user.getFollowersCount() > 0) ? user
                .getFollowersCount() : 0;
        pslvItems.get(3).count = (user.getFavouritesCount() > 0) ? user
                .getFavouritesCount() : 0;
        pslvAdapter.notifyDataSetChanged();
    }

    private void saveDatas(User user){
        // Stores the raw fields without clamping; loadDatas clamps only what it puts on screen.
        UserPrefs.setStatus_count(user.statusesCount);
        UserPrefs.setFavourite_count(user.favouritesCount);
        UserPrefs.setFollow_count(user.followersCount);
        UserPrefs.setFriend_count(user.friendsCount);
    }

    /**
     * Called by the event bus for each OnHomeActivityFocusEvent. Because the pre-draw listener
     * posts one before every frame, setViewsBounds(2.0) is applied repeatedly.
     */
    public void onEvent(OnHomeActivityFocusEvent event){
        if (event.isFocus()) {
            parallaxScollListView.setViewsBounds(2.0);
        }
    }

    /**
     * Dispatches on the row's string id rather than its position, so reordering the arrays keeps
     * clicks correct. The numbers passed to gotoMyInfo are 0 for follows, 1 for fans, 2 for posts
     * and 4 for favorites.
     */
    public void onPSLVClick(int textId){
        switch (textId) {

            case R.string.setting_contacts: // 通讯录
                ActivityIntentTools.gotoActivityNotFinish(getActivity(), ContactsActivity.class);
                break;

            case R.string.setting_card: // 企业名片
                Intent intent = new Intent();
                intent.setClass(mActivity , UpdateUserInfoFragment.class);
                startActivity(intent);
                break;

            case R.string.setting_draft: // 草稿箱
                ActivityIntentTools.gotoActivityNotFinish(getActivity(), StatusDraftActivity.class);
                break;

            case R.string.setting_favorite: // 收藏
                gotoMyInfo(4, (mData != null) ? mData.getFavouritesCount() : 0);
                break;

            case R.string.setting_setting: // 设置
                startActivity(new Intent(getActivity(),SettingFragment.class));
                break;

            case R.string.setting_fans: // 粉丝
                gotoMyInfo(1, (mData != null) ? mData.getFollowersCount() : 0);
                break;

            case R.string.setting_follows: // 关注
                gotoMyInfo(0, (mData != null) ? mData.getFriendsCount() : 0);
                break;

            case R.string.setting_weibo: // 微博
                gotoMyInfo(2, (mData != null) ? mData.getStatusesCount() : 0);
                break;

            default:
                break;
        }
    }
    
    
    /**
     * ListView item
     */
    private class PSLVItem{
        public int imageId;
        public int textId;
        /**
         * count is changed in place by the load methods, and they then call notifyDataSetChanged
         * to redraw.
         */
        public int count;

        public PSLVItem(int imageId, int textId, int count){
            this.imageId = imageId;
            this.textId = textId;
            this.count = count;
        }
    }
    
    /**
     * Reads pslvItems directly instead of keeping its own copy, so changes to the fragment's list
     * show on the next redraw.
     */
    private class PSLVAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return pslvItems.size();
        }

        @Override
        public Object getItem(int position) {
            return pslvItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Recycled rows reuse the ViewHolder stored in the view's tag, so findViewById runs
            // only once per inflated view.
            if (convertView == null){
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_myself_pslistview, null, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.ivIcon.setImageResource(pslvItems.get(position).imageId);
            viewHolder.tvType.setText(pslvItems.get(position).textId);

            // The listener is replaced on every bind so the captured position matches the row this
            // recycled view now shows.
            viewHolder.llClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPSLVClick(pslvItems.get(position).textId);
                }
            });

            // 草稿气泡
            if (R.string.setting_draft == pslvItems.get(position).textId){
                BadgeView badgeView;
                if (viewHolder.llIcon.getTag() == null){
                    badgeView = new BadgeView(mActivity, viewHolder.llIcon);
                    badgeView.setBadgePosition(2);
                    viewHolder.llIcon.setTag(badgeView);
                }else {
                    badgeView = (BadgeView) viewHolder.llIcon.getTag();
                }

                if (pslvItems.get(position).count > 0){
                    // With a draft count of 3 the badge shows "3"; a count of 0 hides it.
                    badgeView.setText(pslvItems.get(position).count+"");
                    badgeView.showSmallNumber();
                }else {
                    badgeView.hide();
                }
            } else if (viewHolder.llIcon.getTag() != null) {
                ((BadgeView) viewHolder.llIcon.getTag()).hide();
            }

            // Only favorites, fans, follows and posts show a number. The default case clears the
            // text so a recycled view does not keep a stale count.
            switch (pslvItems.get(position).textId) {
                case R.string.setting_favorite:
                    viewHolder.tvCount.setText((pslvItems.get(position).count+""));
                    break;
                case R.string.setting_fans:
                    viewHolder.tvCount.setText((pslvItems.get(position).count+""));
                    break;
                case R.string.setting_follows:
                    viewHolder.tvCount.setText((pslvItems.get(position).count+""));
                    break;
                case R.string.setting_weibo:
                    viewHolder.tvCount.setText((pslvItems.get(position).count+""));
                    break;
                default:
                    viewHolder.tvCount.setText("");
                    break;
            }
            
            return convertView;
        }
    }
    
    /**
     * Holds the row's subviews, looked up once in the constructor.
     */
    class ViewHolder {
        LinearLayout llClick;
        LinearLayout llIcon;
        ImageView ivIcon;
        TextView tvType;
        TextView tvCount;

        public ViewHolder(View v) {
            llClick = (LinearLayout) v.findViewById(R.id.ll_setting_item);
            llIcon = (LinearLayout) v.findViewById(R.id.ll_setting_image);
            ivIcon = (ImageView) v.findViewById(R.id.iv_setting_image);
            tvType = (TextView) v.findViewById(R.id.tv_setting_text_left);
            tvCount = (TextView) v.findViewById(R.id.tv_setting_text_right);

            // The pressed-state background is set once per inflated row, not on each bind.
            llClick.setBackgroundResource(R.drawable.selector_listview_item);
        }
    }

    /**
     * Posted with true from the pre-draw listener; onEvent reacts only when isFocus is true.
     */
    public static class OnHomeActivityFocusEvent {

        private boolean isFocus = false;

        public OnHomeActivityFocusEvent(boolean focus) {
            this.isFocus = focus;
        }

        public boolean isFocus() {
            return isFocus;
        }
    }
}
