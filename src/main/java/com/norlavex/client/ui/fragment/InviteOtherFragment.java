/*
 * Offers three ways to invite people into the current network. The WeChat row fetches an invite
 * URL for the network while a progress dialog is shown, then builds a media share message and
 * passes it to the WeChat API. The phone-number row opens the phone invite screen with the network
 * id, and the web row opens CircleInviteWebActivity. The click handlers are bound by the generated
 * view injector.
 */
package com.norlavex.client.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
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
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.activity.CircleInviteWebActivity;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;

/**
 * 其他方式邀请页面
 */
public class InviteOtherFragment extends KDBaseFragment {
    private String networkId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once at creation, so this instance keeps the network that was current when it was
        // created.
        networkId = RuntimeConfig.getCurrentNetworkId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_other, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nothing is bound to fields, so this only follows the injector's lifecycle.
        ButterKnife.reset(this);
    }

    @OnClick(R.id.rl_invite_wechat)
    public void onWeChatClick() {
        getInviteUrl(networkId);
    }

    @OnClick(R.id.rl_invite_phonenumber)
    public void onPhoneNumberClick() {
        ActivityIntentTools.gotoPhoneInviteActivity(mActivity, networkId);
    }

    @OnClick(R.id.rl_invite_web)
    public void onWebClick() {
        ActivityIntentTools.gotoActivityNotFinish(mActivity, CircleInviteWebActivity.class);
    }

    /**
     * The dialog is shown before the request goes out and is dismissed in both callbacks, so it
     * never stays open after a reply.
     */
    private void getInviteUrl(String networkId){
        final ProgressDialog dialog = new ProgressDialog(mActivity);
        dialog.setMessage(getResources().getString(R.string.common_is_doing_request));
        dialog.show();

        HttpClientKDJsonGetPacket packet = AccountBusinessPacket.getInviteUrl(networkId);

        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet,
                mActivity,
                new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
                    @Override
                    public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
                        dialog.dismiss();
                        // The raw response string is used as the share URL exactly as returned.
                        String inviteUrl = packet.resultString;
                        sendWeChatInvite(inviteUrl);
                    }

                    @Override
                    public void onFail(int Id, HttpClientKDJsonGetPacket packet, AbsException exception) {
                        dialog.dismiss();
                        ToastUtils.showMessage(mActivity, R.string.no_connection);
                    }
                });
    }

    private void sendWeChatInvite(String inviteUrl){
        ShareMessage message = new ShareMessage();
        message.shareType = ShareMessage.SHARE_TYPE_MEDIA;
        // Uses the stored user's profile image as the share icon and the current network's name in
        // the text.
        message.shareIconUrl = UserPrefs.getUser().profileImageUrl;
        message.shareTitle = "部落";
        message.shareContent = "我在使用部落，邀请你一起加入［" + UserPrefs.getCurrentNetworkName() + "］团队。";
        message.shareUrl = inviteUrl;
        ((WeChatAPI) ThirdPartManager.getInstance(0)).
                shareMessageToWeChat(message);
        // 微信邀请
        TrackUtil.traceEvent(mActivity, TrackUtil.INVITEMODULE_INVITE, TrackUtil.KD_EVENT_LABEL_WEIXIN_INVITE);
    }
}
