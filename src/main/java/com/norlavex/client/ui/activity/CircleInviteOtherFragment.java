/*
 * Second page of the team invite flow: it shows a success message for the newly created team and
 * offers five invite routes. The team arrives as a serialized argument, is read in
 * onActivityCreated after onCreateView has bound the views, and is kept in mNetwork for every
 * later click. Each click handler picks an InviteStyle and goes through getInviteUrl2Invite. The
 * phone route opens InviteByPhoneNumActivity for a result, the Excel route opens
 * CircleInviteWebActivity, and the WeChat and QR routes first fetch an invite URL from the server,
 * then share it or hand it to SweepQRCodeActivity.
 */
package com.norlavex.client.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.NetworkCircle;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.thirdlogin.ShareMessage;
import com.norlavex.client.thirdlogin.ThirdPartManager;
import com.norlavex.client.thirdlogin.WeChatAPI;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.util.ActivityIntentTools;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;

/**
 * 团队邀请路径：其他 fragment
 */
public class CircleInviteOtherFragment extends KDBaseFragment {

    @InjectView(R.id.tv_create_success_tip)
    protected TextView tvCreateSuccessTip;

    /**
     * Stays null when no team argument was set; getInviteUrl2Invite then ignores every click.
     */
    private NetworkCircle mNetwork;//创建成功的团队

    private enum InviteStyle {
        WE_CHAT,//微信
        MOBILE,//手机
        WEB,//Excel 表批量
        LINK,//链接
        SWEEP//二维码
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so nothing is attached here; the fragment framework attaches
        // the returned view to its container.
        View rootView=inflater.inflate(R.layout.fragment_circle_invite_other,null);
        ButterKnife.inject(this,rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run after onCreateView, because initViewsValue writes into the label bound there.
        initViewsValue();
    }

    private void initViewsValue(){
        Bundle bundle=getArguments();
        if(bundle!=null){
            mNetwork=(NetworkCircle)bundle.getSerializable("intent_create_success_circle");
            // The name is wrapped in a blue font tag and rendered by Html.fromHtml; if the
            // argument holds no team, the colored slot is left empty rather than failing.
            String htmlContent=String.format("你已成功创建<font color=\"#4cb2f2\">%s</font>团队",mNetwork!=null?mNetwork.getName():"");

            tvCreateSuccessTip.setText(Html.fromHtml(htmlContent));
        }
    }

    /**
     * 其他邀请方式
     */
    private void getInviteUrl2Invite(InviteStyle style) {
        if (mNetwork == null) {
            return;
        }
        // The bundle is filled only on the MOBILE path.
        Bundle bundle = new Bundle();
        switch (style) {
            case WE_CHAT:
                // WeChat and QR both need a server-issued URL, so they share the asynchronous
                // getInviteUrl path and branch on style again in its success callback.
                getInviteUrl(style,mNetwork.getId());
                break;
            case MOBILE:
                TrackUtil.traceEvent(mActivity, TrackUtil.NETWORKMODULE_INVITE_PHONE);
                bundle.putString("TEAM_ID", mNetwork.getId());
                bundle.putBoolean("IF_FROM_CIRCLE_INVITE_ROAD", true);
                // Opened with REQUEST_CODE_CONTACT_INVITE; CircleInviteRoadActivity treats a
                // RESULT_OK under this code as done inviting and leaves for the home screen.
                ActivityIntentTools
                        .gotoActivityForResultWithBundle(mActivity, InviteByPhoneNumActivity.class, bundle, CircleInviteRoadActivity.REQUEST_CODE_CONTACT_INVITE);
                TrackUtil.traceEvent(mActivity, TrackUtil.INVITEMODULE_INVITE, TrackUtil.KD_EVENT_LABEL_PHONE_INVITE);
                break;
            case WEB:
                ActivityIntentTools
                        .gotoActivityNotFinish(mActivity, CircleInviteWebActivity.class);
                break;
            case SWEEP:
                getInviteUrl(style,mNetwork.getId());
                break;
            // The link row is bound to a click handler, but this case takes no action.
            case LINK:
                break;
            default:
                break;
        }
    }

    /**
     * Shows a progress dialog and requests the invite URL for teamId. The dialog is dismissed in
     * both the success and the failure callback, so it does not stay up once a reply arrives.
     */
    private void getInviteUrl(final  InviteStyle style, String teamId) {
        final ProgressDialog dialog=new ProgressDialog(mActivity);
        dialog.setMessage(getResources().getString(R.string.common_is_doing_request));
        dialog.show();

        HttpClientKDJsonGetPacket netWorkPacket = AccountBusinessPacket.getInviteUrl(teamId);
        HttpManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(netWorkPacket, MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

                    @Override
                    public void onSuccess(int Id, HttpClientKDJsonGetPacket packet) {
                        dialog.dismiss();
                        // The response's resultString is used as the invite URL as-is; styles
                        // other than WE_CHAT and SWEEP fall through with no action.
                        String inviteUrl=packet.resultString;
                        if(InviteStyle.WE_CHAT==style){
                            TrackUtil.traceEvent(mActivity, TrackUtil.NETWORKMODULE_INVITE_WECHAT);
                            sendWeChatInvite(inviteUrl);
                        }else if(InviteStyle.SWEEP==style){
                            Bundle bundle = new Bundle();
                            bundle.putString("intent_sweep_generated_url", inviteUrl);
                            ActivityIntentTools.gotoActivityNotFinishWithBundle(mActivity, SweepQRCodeActivity.class, bundle);
                        }
                    }

                    @Override
                    public void onFail(int Id, HttpClientKDJsonGetPacket packet, AbsException exception) {
                        dialog.dismiss();
                        // Every failure, whatever the exception, is reported to the user as a lost
                        // connection.
                        ToastUtils.showMessage(mActivity,R.string.no_connection);

                    }
                });
    }

    /**
     * Builds a media share from the team name and the fetched URL, with the signed-in user's
     * avatar as the icon, and hands it to WeChatAPI. mNetwork is read without a check because this
     * is reached only after getInviteUrl2Invite found it non-null.
     */
    private void sendWeChatInvite(String url) {
        ShareMessage shareMessage = new ShareMessage();
        shareMessage.shareType = ShareMessage.SHARE_TYPE_MEDIA;
        shareMessage.shareIconUrl = UserPrefs.getUser().profileImageUrl;
        shareMessage.shareTitle = "部落";
        shareMessage.shareContent = "我在使用部落，邀请你一起加入［" + mNetwork.getName() + "］团队。";
        shareMessage.shareUrl = url;
        WeChatAPI weChatAPI = (WeChatAPI) ThirdPartManager.getInstance(0);
        weChatAPI.shareMessageToWeChat(shareMessage);
        TrackUtil.traceEvent(mActivity, TrackUtil.INVITEMODULE_INVITE, TrackUtil.KD_EVENT_LABEL_WEIXIN_INVITE);
    }

    /**
     * Each click handler only picks an InviteStyle; the per-style behavior lives in
     * getInviteUrl2Invite.
     */
    @OnClick(R.id.ll_invite_weChat_style)
    public void onWeChatInvite(View v){
        getInviteUrl2Invite(InviteStyle.WE_CHAT);
    }

    @OnClick(R.id.ll_invite_mobile_style)
    public void onMobileInvite(View v){
        getInviteUrl2Invite(InviteStyle.MOBILE);
    }

    @OnClick(R.id.ll_invite_web_style)
    public void onWebInvite(View v){
        getInviteUrl2Invite(InviteStyle.WEB);
    }

    @OnClick(R.id.ll_invite_link_style)
    public void onLinkInvite(View v){
        getInviteUrl2Invite(InviteStyle.LINK);
    }

    @OnClick(R.id.ll_invite_sweep_style)
    public void onSweepInvite(View v){
        getInviteUrl2Invite(InviteStyle.SWEEP);
    }

}
