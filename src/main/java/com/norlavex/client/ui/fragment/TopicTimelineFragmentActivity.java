/*
 * Shows the status timeline for one topic. It embeds a UserInfoTimelineFragment configured from
 * intent extras or, when the topic name extra is absent, from the last segment of the intent's
 * data URI. initDatas resolves the topic, group and WeChat context, loads a stored Topic through
 * TopicDaoHelper, and starts a group or circle request whose answer decides whether the admin
 * settings button is shown. The footer lets the user write a status prefixed with the topic or
 * toggle following it. That follow state lives in isFocused and mTopic and is written back to the
 * store after each successful request, while TopicUpdateEvent deliveries close the screen or
 * refresh the description.
 */
package com.norlavex.client.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.dao.TopicDaoHelper;
import com.norlavex.client.domain.Group;
import com.norlavex.client.domain.NetworkCircle;
import com.norlavex.client.domain.Topic;
import com.norlavex.client.event.TopicCollectEvent;
import com.norlavex.client.event.TopicUpdateEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.network.toolbox.TaskManager;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.packet.status.StatusBusinessPacket;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.activity.StatusNewAct;
import com.norlavex.client.ui.activity.TopicSettingActivity;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.Properties;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.VerifyTools;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * 话题时间线
 */
public class TopicTimelineFragmentActivity extends SwipeBackFragmentActivity {
    /**
     * Log tag used by every DebugTool.info call in this class.
     */
    private final String tag = "TopicTimeline";
    
    /**
     * Topic being shown; it may stay null when neither the intent nor the store has it, and is
     * then created on the first successful follow or fetched by name from the settings button.
     */
    private Topic mTopic;
    
    /**
     * Server id of the topic; used to unfollow, and replaced by the topicid field of each
     * successful follow or unfollow response.
     */
    private String mTopicId;
    private String mTopicName, mGroupName;
    private String mGroupId;
    private String mShareTarget;

    /**
     * Timeline type forwarded to the fragment as "Type"; defaults to
     * UserInfoTimelineFragment.USER_TIMELINE_TYPE_TOPIC.
     */
    private int mType;
    
    /**
     * Footer container; setFocusView hides it for group and WeChat topics.
     */
    private LinearLayout llWriteFooter;
    private RelativeLayout rlFooterEdit,rlFooterAttent;
    private TextView tvFooterAttent;
    
    private TopicDaoHelper topicDaoHelper;
    
    /**
     * True in WeChat mode, set either from the "WeChat" extra or by a seven-piece URI segment.
     */
    private boolean isWeChat = false;
    private String mWeChatId;
    private String mweChatDomainName;
    
    private boolean ifMyTopic = false;
    
    /**
     * Mirrors mTopic.isAttented() once a topic is known, and is flipped only after a successful
     * follow request.
     */
    private boolean isFocused = false; //是否关注
    
    /**
     * Decides the settings button; first taken from the intent or URI, then overwritten by the
     * group or circle response.
     */
    private boolean isMeAdmin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        llWriteFooter = (LinearLayout) findViewById(R.id.ll_write_footer);
        rlFooterEdit = (RelativeLayout) findViewById(R.id.topic_timeline_footer_rl_edit);
        rlFooterAttent = (RelativeLayout) findViewById(R.id.topic_timeline_footer_rl_attent);
        tvFooterAttent = (TextView) findViewById(R.id.topic_timeline_footer_tv_attent);
        
        // initDatas must run before the title and fragment are set up, because it fills
        // mTopicName, mGroupId and the admin flag they read; it also uses the footer views found
        // above.
        initDatas(getIntent());
        if (isMeAdmin) {
            mTitleBar.setRightBtnStatus(View.VISIBLE);
        }
        mTitleBar.setTopTitle("#" + mTopicName + "#");
        
        rlFooterEdit.setOnClickListener(onClick);
        rlFooterAttent.setOnClickListener(onClick);
        
        // Type, Topic, GroupId and GroupName are always put, even when null; ShareTarget only when
        // non-empty, WeChat ids only in WeChat mode, and the WeChat flag always.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        UserInfoTimelineFragment timelineFragment = new UserInfoTimelineFragment();
        Bundle bundle = new Bundle();
        
        bundle.putInt("Type", mType);
        bundle.putString("Topic", mTopicName);
        bundle.putString("GroupId", mGroupId);
        bundle.putString("GroupName", mGroupName);
        
        if (!VerifyTools.isEmpty(mShareTarget)) {
            bundle.putString("ShareTarget", mShareTarget);
        }
        if (isWeChat) {
            bundle.putString("WeChatId", mWeChatId);
            bundle.putString("WeChatDomainName", mweChatDomainName);
        }
        bundle.putBoolean("WeChat", isWeChat);
        timelineFragment.setArguments(bundle);
        ft.replace(R.id.topic_timeline_layout, timelineFragment);
        ft.commit();
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.fag_topic_timeline;
    }
    
    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // Placeholder title and a hidden settings button; onCreate and the group or circle
        // callbacks later set the real title and visibility.
        mTitleBar.setTopTitle("#话题#");
        mTitleBar.setRightBtnIcon(R.drawable.selector_title_btn_set_black);
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        mTitleBar.setTopRightClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a loaded topic the tap first fetches it by name, and getTopicByName then
                // stores it and opens the settings screen; with neither topic nor name the tap
                // does nothing.
                if (mTopic != null) {
                    TopicSettingActivity.startTopicSettingActivity(TopicTimelineFragmentActivity.this, mTopic, mweChatDomainName);
                } else if (mTopicName != null) {
                    getTopicByName();
                }
            }
        });
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The isRegister checks stop repeated onResume calls from registering twice; unregistering
        // only in onDestroy keeps events arriving while the screen is paused.
        if (!EventBusHelper.isRegister(this)) {
            EventBusHelper.register(this);
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBusHelper.isRegister(this)) {
            EventBusHelper.unregister(this);
        }
    }
    
    private void setFocusView(boolean isFocus) {
        // The footer stays only for plain topics: a non-empty group id or WeChat mode hides it
        // entirely, and nothing in this class shows it again. Example: mGroupId "" and isWeChat
        // false show the collect icon and text matching isFocus.
        if (VerifyTools.isEmpty(mGroupId) && !isWeChat) {
            if (isFocus) {
                tvFooterAttent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.person_btn_collect_down, 0, 0, 0);
                tvFooterAttent.setText(R.string.topic_timeline_footer_attented);
            } else {
                tvFooterAttent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.person_btn_collect_normal, 0, 0, 0);
                tvFooterAttent.setText(R.string.topic_timeline_footer_attent);
            }
        } else {
            llWriteFooter.setVisibility(View.GONE);
        }
    }
    
    private void initDatas(Intent intent) {
        if (intent == null) {
            finish();
        } else {
            mTopic = (Topic) intent.getSerializableExtra("ItemTopic");
            mTopicName = intent.getStringExtra("Topic");
            mGroupId = intent.getStringExtra("GroupId");
            mGroupName = intent.getStringExtra("GroupName");
            mShareTarget = intent.getStringExtra("ShareTarget");
            mType = intent.getIntExtra("Type", UserInfoTimelineFragment.USER_TIMELINE_TYPE_TOPIC);
            isWeChat = intent.getBooleanExtra("WeChat", false);
            mWeChatId = intent.getStringExtra("WeChatId");
            mweChatDomainName = intent.getStringExtra("WeChatDomainName");
            isMeAdmin = intent.getBooleanExtra("intent_is_admin", false);
            
            // The store helper is built from the extras alone, before the URI fallback below runs.
            if (isWeChat) {
                topicDaoHelper = new TopicDaoHelper("", mweChatDomainName);
            } else {
                topicDaoHelper = new TopicDaoHelper("");
            }
            
            if (mTopic != null) {
                mTopicId = mTopic.getId();
            }
            
            // Link fallback: the last path segment is URL-decoded as UTF-8 and split on
            // Properties.isGroupId. Seven pieces give topic, group id, group name, share target,
            // WeChat id, WeChat domain and admin flag, and switch on WeChat mode; four pieces give
            // topic, group id, group name and admin flag; any other count keeps the values from
            // the extras.
            if (!StringUtils.hasText(mTopicName)) {
                String param = "";
                try {
                    // UTF-8 is a charset every Java runtime must support, so the empty catch
                    // leaves param as "" only in theory.
                    param = URLDecoder.decode(getIntent().getData().getLastPathSegment(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                // indexOf must be above zero, so a segment that starts with the separator is taken
                // whole as a topic name. split treats the separator as a regular expression and
                // drops trailing empty strings, so empty trailing fields lower the piece count.
                if (param.indexOf(Properties.isGroupId) > 0) {
                    String[] params = param.split(Properties.isGroupId);
                    if (params.length == 7) {
                        mTopicName = params[0];
                        mGroupId = params[1];
                        mGroupName = params[2];
                        mShareTarget = params[3];
                        mWeChatId = params[4];
                        mweChatDomainName = params[5];
                        // Boolean.valueOf yields true only for "true" in any letter case; any
                        // other text gives false.
                        isMeAdmin = Boolean.valueOf(params[6]);
                        isWeChat = true;
                    } else if (params.length == 4) { // 适用于群 圈子
                        mTopicName = params[0];
                        mGroupId = params[1];
                        mGroupName = params[2];
                        isMeAdmin = Boolean.valueOf(params[3]);
                    }
                    // Empty group fields become null, so a link with blank group parts behaves
                    // like one without a group.
                    if (VerifyTools.isEmpty(mGroupId)) {
                        mGroupId = null;
                    }
                    if (VerifyTools.isEmpty(mGroupName)) {
                        mGroupName = null;
                    }
                } else {
                    // Without the separator the whole decoded segment is the topic name and any
                    // group id is dropped.
                    mTopicName = param;
                    mGroupId = null;
                }
            }
            
            // A stored topic with this name supplies the follow state and id; with none, isFocused
            // stays false and the footer shows the unfollowed state.
            if (mTopic == null) {
                mTopic = topicDaoHelper.queryByName(mTopicName);
            }
            if (mTopic != null) {
                isFocused = mTopic.isAttented();
                mTopicId = mTopic.getId();
            }
            
            setFocusView(isFocused);
            
            DebugTool.info(tag, "mTopic = " + mTopicName);
            DebugTool.info(tag, "mGroupId = " + mGroupId);
            DebugTool.info(tag, "mGroupName = " + mGroupName);
            
            // At most one admin lookup runs: the group when a group id is known, otherwise the
            // current circle, except in WeChat mode with a WeChat id, which gets neither.
            if (!VerifyTools.isEmpty(mGroupId)) {
                getGroupDetail(mGroupId);
            } else if (!isWeChat || mWeChatId == null) {
                getCircleById(RuntimeConfig.getCurrentNetworkId());
            }
        }
    }
    
    /**
     * Current admin flag; it can change once the group or circle response arrives.
     */
    public boolean isMeAdmin() {
        return isMeAdmin;
    }
    
    /**
     * Both handlers show a tip and redraw the footer from isFocused, which onSuccess has already
     * flipped on success and left unchanged on failure.
     */
    private void returnHandleOK(int tipsId) {
        ToastUtils.showMessage(this, tipsId);
        setFocusView(isFocused);
    }
    
    private void returnHandleFailed(int tipsId) {
        ToastUtils.showMessage(this, tipsId);
        setFocusView(isFocused);
    }
    
    /**
     * Following creates the like by topic name, unfollowing destroys it by mTopicId. The tip ids
     * are copied into finals so the anonymous callback can read them.
     */
    private void handleAttentOrNot() {
        HttpClientKDJsonPostPacket p;
        int sussfulTipsId, failedTipsId;
        if (!isFocused) {
            // 收藏话题
            DebugTool.info(tag, "createTrendsLike == " + mTopicName);
            p = StatusBusinessPacket.createTrendsLike(mTopicName);
            sussfulTipsId = R.string.toast_topic_timeline_attent_ok;
            failedTipsId = R.string.toast_topic_timeline_attent_failed;
        } else {
            // 取消收藏话题
            DebugTool.info(tag, "destroyTrendsLike == " + mTopicId);
            p = StatusBusinessPacket.destroyTrendsLike(mTopicId);
            sussfulTipsId = R.string.toast_topic_timeline_inattent_ok;
            failedTipsId = R.string.toast_topic_timeline_inattent_failed;
        }
        final int successTip = sussfulTipsId;
        final int failedTip = failedTipsId;
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(p, this, new GJHttpCallBack<HttpClientKDJsonPostPacket>(){

            @Override
            public void onSuccess(int Id, HttpClientKDJsonPostPacket packet) {
                 // A null JSON body ends the callback with no tip and no footer change.
                 JSONObject json = packet.mJsonObject;
                 if (json != null) {
                     DebugTool.info(tag, "handleAttentOrNot onSuccess == " + json.toString());
                     // optBoolean gives false when result is missing, which is handled as a
                     // failure.
                     boolean result = json.optBoolean("result");
                     if (result) {
                         // optString gives "" when topicid is missing, so mTopicId may become
                         // empty.
                         mTopicId = json.optString("topicid");
                         // With no topic yet, one is built from the current fields and inserted;
                         // an existing topic is updated instead and a TopicCollectEvent with the
                         // new state is posted. Example: isFocused false and mTopic null produce a
                         // new attented topic, isFocused true, and an insert with no event.
                         if (mTopic == null) {
                             mTopic = new Topic();
                             mTopic.setGroupId(!VerifyTools.isEmpty(mGroupId)? mGroupId : "");
                             mTopic.setId(mTopicId);
                             mTopic.setName(mTopicName);
                             if (isFocused) {
                                 mTopic.setAttented(false);
                                 isFocused = false;
                             } else {
                                 mTopic.setAttented(true);
                                 isFocused = true;
                             }
                             topicDaoHelper.insert(mTopic);
                         } else {
                             if (isFocused) {
                                 mTopic.setAttented(false);
                                 isFocused = false;
                             } else {
                                 mTopic.setAttented(true);
                                 isFocused = true;
                             }
                             EventBusHelper.post(new TopicCollectEvent(isFocused));
                             topicDaoHelper.update(mTopic);
                         }
                         returnHandleOK(successTip);
                     } else {
                         returnHandleFailed(failedTip);
                     }
                 }
            }
            
            @Override
            public void onFail(int Id, HttpClientKDJsonPostPacket packet, AbsException exception) {
                // Any transport or server failure leaves isFocused unchanged and shows the failure
                // tip.
                DebugTool.info(tag, "handleAttentOrNot onFail == " + exception.msg);
                returnHandleFailed(failedTip);
            }
            
        });
    }
    
    /**
     * 根据话题名获取话题信息
     */
    private void getTopicByName(){
        // Modal progress dialog; both callbacks dismiss it before doing anything else.
        final ProgressDialog progressDialog = new ProgressDialog(TopicTimelineFragmentActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.common_is_doing_request));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        
        //获取某一话题信息
        HttpClientKDJsonPostPacket topicPacket = StatusBusinessPacket.getTopicByName(mTopicName, mGroupId);
        // The lookup sends the group id with the name, so a topic can be found inside its group.
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(topicPacket, MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDJsonPostPacket>() {

            @Override
            public void onSuccess(int i, HttpClientKDJsonPostPacket packet) {
                progressDialog.dismiss();
                try {
                    // If parsing throws, mTopic keeps its old value, nothing is stored and the
                    // timeout message is shown.
                    mTopic = new Topic(packet.mJsonObject);
                    saveTopic();
                } catch (WeiboException e) {
                    e.printStackTrace();
                    ToastUtils.showMessage(R.string.conn_timeout, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFail(int i, HttpClientKDJsonPostPacket packet, AbsException e) {
                progressDialog.dismiss();
                // A WeiboException with code 400 is reported as the topic no longer existing;
                // every other failure shows the timeout message.
                if(e instanceof WeiboException && ((WeiboException) e).code == 400){
                    ToastUtils.showMessage("此话题已不存在", Toast.LENGTH_SHORT);
                }
                else {
                    ToastUtils.showMessage(R.string.conn_timeout, Toast.LENGTH_SHORT);
                }
            }
            
        });
    }
    
    /**
     * 根据圈子id获取圈子信息
     * @param networkId 圈子id
     */
    private void getCircleById(String networkId) {
        // Failures are ignored, so the admin flag from the intent or URI stays in effect.
        HttpClientKDJsonGetPacket packet = AccountBusinessPacket.getNetworkById(networkId);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this,new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
            @Override
            public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
                try {
                    NetworkCircle mCircle = new NetworkCircle(packet.mJsonObject);
                    // The response sets visibility in both directions, so it can also hide a
                    // button that the intent had enabled.
                    isMeAdmin = mCircle.isAdmin();
                    if (mTitleBar != null) {
                        mTitleBar.setRightBtnStatus(isMeAdmin ? View.VISIBLE : View.INVISIBLE);
                    }
                } catch (WeiboException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int Id, HttpClientKDJsonGetPacket packet, AbsException exception) {
            }
        });
    }
    
    /**
     * 获取单个群详细信息
     * @param groupId
     */
    private void getGroupDetail(String groupId) {
        // Same pattern as getCircleById, but admin rights come from the group; failures are
        // ignored.
        HttpClientKDJsonGetPacket topicPacket = StatusBusinessPacket.getGroupById(groupId);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(topicPacket, MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

            @Override
            public void onSuccess(int i, HttpClientKDJsonGetPacket packet) {
                try {
                    Group group = new Group(packet.mJsonObject);
                    // Group admin rights replace the earlier flag, and the settings button follows
                    // them either way.
                    isMeAdmin = group.isAdmin();
                    if (mTitleBar != null) {
                        mTitleBar.setRightBtnStatus(isMeAdmin ? View.VISIBLE : View.INVISIBLE);
                    }
                } catch (WeiboException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int i, HttpClientKDJsonGetPacket packet, AbsException e) {

            }
            
        });
    }
    
    /**
     * 保存数据
     */
    private void saveTopic() {
        // The insert runs on the concurrent task manager; only after it succeeds is the settings
        // screen opened with the stored topic. A failed insert is ignored, so the settings screen
        // does not open.
        KdTaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

            @Override
            public void success(Object result) {
                TopicSettingActivity.startTopicSettingActivity(TopicTimelineFragmentActivity.this, mTopic, mweChatDomainName);
            }

            @Override
            public void run(Object result) throws AbsException {
                topicDaoHelper.insert(mTopic);
            }

            @Override
            public void fail(Object result, AbsException absEx){
                
            }
        });
    }
    
    private OnClickListener onClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.topic_timeline_footer_rl_edit:
                    {
                        // Draft content is "#name# " with a trailing space. For a group topic the
                        // share target falls back to the group name when empty; otherwise it is
                        // sent only when non-empty.
                        Intent intent = new Intent();
                        intent.putExtra("content", "#" + mTopicName + "# ");
                        if (!VerifyTools.isEmpty(mGroupId)) {
                            intent.putExtra("groupid", mGroupId);
                            intent.putExtra("groupname", mGroupName);
                            intent.putExtra("shareTarget", VerifyTools.isEmpty(mShareTarget)? mGroupName : mShareTarget);
                        } else if (!VerifyTools.isEmpty(mShareTarget)) {
                            intent.putExtra("shareTarget", mShareTarget);
                        }
                        intent.setClass(TopicTimelineFragmentActivity.this, StatusNewAct.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.topic_timeline_footer_rl_attent:
                    {
                        // Each tap sends a new request from the current isFocused value, which
                        // changes only when a response succeeds.
                        handleAttentOrNot();
                    }
                    break;
                }
            }
    };
    
    /**
     * Received through EventBusHelper while registered; events with a null topic are ignored.
     * Style 0 closes the screen, style 1 copies the new description into mTopic, and other styles
     * do nothing.
     */
    public void onEvent(TopicUpdateEvent event) {
        if (event.mTopic != null) {
            if (event.style == 0) { // 删除话题
                finish();
            } else if (event.style == 1) { // 更新描述
                mTopic.setDescription(event.mTopic.getDescription());
            }
        }
    }
    
}
