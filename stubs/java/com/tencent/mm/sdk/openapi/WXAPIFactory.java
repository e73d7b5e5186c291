// Stand-in for the WeChat open SDK (old com.tencent.mm.sdk package, not served by any registry): creates the link to WeChat.
//
// sendReq hands the request to WeChat's app through its launch intent (extras below plus "_wxapi_basereq_transaction",
// for sign-in "_wxapi_sendauth_req_scope" and "_wxapi_sendauth_req_state", for a share "_wxapi_sendmessagetowx_req_scene",
// "_wxobject_title", "_wxobject_description" and a web page's "_wxwebpageobject_webpageUrl"); it returns false when
// WeChat is not installed. registerApp returns true.
// handleIntent reads WeChat's answer from the intent's extras (the names WeChat uses), builds the response
// and calls handler.onResp; it returns false when the intent carries no answer:
//   "_wxapi_command_type"          int     1 = sign-in (SendAuth.Resp), 2 = share (SendMessageToWX.Resp)
//   "_wxapi_baseresp_errcode"      int     BaseResp.errCode (0 = ERR_OK)
//   "_wxapi_baseresp_transaction"  String  BaseResp.transaction
//   "_wxapi_sendauth_resp_token"   String  SendAuth.Resp.code (sign-in only)
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {

    private static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
    private static final String EXTRA_AUTH_CODE = "_wxapi_sendauth_resp_token";
    private static final int COMMAND_SENDAUTH = 1;
    private static final int COMMAND_SENDMESSAGE_TO_WX = 2;

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                if (intent == null) {
                    return false;
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("_wxapi_basereq_transaction", req.transaction);
                if (req instanceof SendAuth.Req) {
                    intent.putExtra(EXTRA_COMMAND_TYPE, COMMAND_SENDAUTH);
                    intent.putExtra("_wxapi_sendauth_req_scope", ((SendAuth.Req) req).scope);
                    intent.putExtra("_wxapi_sendauth_req_state", ((SendAuth.Req) req).state);
                } else {
                    SendMessageToWX.Req share = (SendMessageToWX.Req) req;
                    intent.putExtra(EXTRA_COMMAND_TYPE, COMMAND_SENDMESSAGE_TO_WX);
                    intent.putExtra("_wxapi_sendmessagetowx_req_scene", share.scene);
                    intent.putExtra("_wxobject_title", share.message.title);
                    intent.putExtra("_wxobject_description", share.message.description);
                    if (share.message.mediaObject instanceof WXWebpageObject) {
                        intent.putExtra("_wxwebpageobject_webpageUrl", ((WXWebpageObject) share.message.mediaObject).webpageUrl);
                    }
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                BaseResp resp;
                switch (intent.getIntExtra(EXTRA_COMMAND_TYPE, 0)) {
                    case COMMAND_SENDAUTH:
                        SendAuth.Resp auth = new SendAuth.Resp();
                        auth.code = intent.getStringExtra(EXTRA_AUTH_CODE);
                        resp = auth;
                        break;
                    case COMMAND_SENDMESSAGE_TO_WX:
                        resp = new SendMessageToWX.Resp();
                        break;
                    default:
                        return false;
                }
                resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, 0);
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
