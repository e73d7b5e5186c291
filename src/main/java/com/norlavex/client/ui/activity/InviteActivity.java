/*
 * Offers ways to invite people into the current network, and shows that network's name after the
 * label at startup. Each click maps to an InviteStyle and goes through getInviteUrl2Invite. That
 * method does nothing when there is no current network id. WE_CHAT and SWEEP first fetch an invite
 * link from the server, then share it to WeChat or open SweepQRCodeActivity with it. MOBILE opens
 * the phone invite screen directly with the network id. Each server call shows a progress dialog
 * that both callbacks dismiss.
 */
package com.norlavex.client.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.norlavex.client.R;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.thirdlogin.ShareMessage;
import com.norlavex.client.thirdlogin.ThirdPartManager;
import com.norlavex.client.thirdlogin.WeChatAPI;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.view.TitleBar;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;
import com.norlavex.client.util.VerifyTools;

/**
 * <p>
 * Title:InviteActivity
 * </p>
 * <p>
 * Description:邀请别人加入圈子
 * </p>
 */
public class InviteActivity extends SwipeBackFragmentActivity {
    @InjectView(R.id.invites_netwkname)
    protected TextView tvNetworkName;

    public static final String TEAM_ID = "TEAM_ID";
    public static final String IF_TEAM_INVITE = "IF_TEAM_INVITE";
    public static final String IF_FROM_CIRCLE_INVITE_ROAD = "IF_FROM_CIRCLE_INVITE_ROAD";

    /**
     * Picks the branch in getInviteUrl2Invite. Values without a case there fall to default and do
     * nothing.
     */
    private enum InviteStyle {
        WE_CHAT, CONTACT, MOBILE, LINK, SWEEP
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);
        init();
        TrackUtil.traceEvent(this, TrackUtil.INVITEMODULE_INVITE, TrackUtil.KD_EVENT_LABEL_TAP_INVITE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        TitleBar titleBar = getTitleBar();
        titleBar.setTopTitle("邀请");
        titleBar.setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void init() {
        // Appends the network name to whatever text the label already has, so every call adds it
        // again. It runs once, from onCreate, after ButterKnife.inject has bound tvNetworkName.
        tvNetworkName.setText(tvNetworkName.getText().toString() + UserPrefs.getCurrentNetworkName());
    }

    private void getInviteUrl2Invite(final InviteStyle style) {
        String networkId = RuntimeConfig.getCurrentNetworkId();
        // With no network id, the method returns before the switch and shows no message, so no
        // invite style does anything.
        if (VerifyTools.isEmpty(networkId)) {
            return;
        }
        switch (style) {
            case WE_CHAT:
                getInviteUrl(style, networkId);
                break;
            case MOBILE:
                ActivityIntentTools.gotoPhoneInviteActivity(this, networkId);
                break;
            case SWEEP:
                getInviteUrl(style, networkId);
                break;

            default:
                break;
        }
    }

    private void getInviteUrl(final InviteStyle style, String networkId) {
        // The dialog keeps its default cancel behaviour. onSuccess and onFail both dismiss it.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.common_is_doing_request));
        dialog.show();
        HttpClientKDJsonGetPacket packet = AccountBusinessPacket.getInviteUrl(networkId);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this,
                new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
                    @Override
                    public void onSuccess(int requestId, HttpClientKDJsonGetPacket packet) {
                        dialog.dismiss();
                        // resultString is used directly as the invite link, with no parsing.
                        String inviteUrl = packet.resultString;
                        if (InviteStyle.WE_CHAT == style) {
                            sendWeChatInvite(inviteUrl);
                        } else if (InviteStyle.SWEEP == style) {
                            Bundle bundle = new Bundle();
                            // The fetched link is passed to SweepQRCodeActivity under the
                            // intent_sweep_generated_url key.
                            bundle.putString("intent_sweep_generated_url", inviteUrl);
                            ActivityIntentTools.gotoActivityNotFinishWithBundle(InviteActivity.this, SweepQRCodeActivity.class, bundle);
                        }
                    }

                    @Override
                    public void onFail(int requestId, HttpClientKDJsonGetPacket packet, AbsException exception) {
                        dialog.dismiss();
                        // Every failure is reported as a no-connection message, whatever the
                        // exception.
                        ToastUtils.showMessage(InviteActivity.this, R.string.no_connection);
                    }
                });
    }

    /**
     * Builds a media share with the user's profile image as icon, text naming the current network,
     * and inviteUrl as link. It sends the share through WeChatAPI, then records the WeChat invite
     * event.
     */
    private void sendWeChatInvite(String inviteUrl) {
        ShareMessage shareMessage = new ShareMessage();
        shareMessage.shareType = ShareMessage.SHARE_TYPE_MEDIA;
        shareMessage.shareIconUrl = UserPrefs.getUser().profileImageUrl;
        shareMessage.shareTitle = "部落";
        shareMessage.shareContent = "我在使用部落，邀请你一起加入［" + UserPrefs.getCurrentNetworkName() + "］团队。";
        shareMessage.shareUrl = inviteUrl;
        // The cast expects getInstance(0) to return a WeChatAPI. Any other type throws
        // ClassCastException here.
        WeChatAPI api = (WeChatAPI) ThirdPartManager.getInstance(0);
        api.shareMessageToWeChat(shareMessage);
        TrackUtil.traceEvent(this, TrackUtil.INVITEMODULE_INVITE, TrackUtil.KD_EVENT_LABEL_WEIXIN_INVITE);
    }

    @OnClick(R.id.rl_invite_wechat)
    public void onWeChatClick(LinearLayout view) {
        getInviteUrl2Invite(InviteStyle.WE_CHAT);
    }

    @OnClick(R.id.ll_invite_contacts)
    public void onContactsClick(LinearLayout view) {
        getInviteUrl2Invite(InviteStyle.CONTACT);
    }

    @OnClick(R.id.rl_invite_phonenumber)
    public void onPhoneNumberClick(LinearLayout view) {
        getInviteUrl2Invite(InviteStyle.MOBILE);
    }
}
