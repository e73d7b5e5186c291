/*
 * Turns an incoming push message into a notification model: its content is parsed as JSON, the
 * nested "userinfo" JSON string supplies a type text and a network id, and the push title becomes
 * the body text. The type text then picks a numeric type and a fixed display title. A parse
 * failure gives a generic message instead, and every result points its jumpTarget at the same home
 * activity.
 */
package com.norlavex.client.domain;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaoMiMessage implements Serializable {

    private static final long serialVersionUID = -1910538696085376894L;

    private static final String XIAOMI_PUSH_TYPE_MENTIONS = "mentions";
    private static final String XIAOMI_PUSH_TYPE_COMMENTS = "comments";
    private static final String XIAOMI_PUSH_TYPE_TODO = "todo";
    private static final String XIAOMI_PUSH_TYPE_PRIVATE = "PRIVATE";
    private static final String XIAOMI_PUSH_TYPE_DM = "dm";
    private static final String XIAOMI_PUSH_TYPE_TI = "ti";

    public String title;
    public String jumpTarget;
    public String content;
    public String id;
    public String typeDesc;
    public String networkId;
    public String groupId;
    public String bizId;
    public String eid;
    public int type;

    public static XiaoMiMessage parseMiPushMessage(MiPushMessage message) {
        XiaoMiMessage xiaoMiMessage = new XiaoMiMessage();
        try {
            JSONObject content = NBSJSONObjectInstrumentation.init(message.getContent());
            JSONObject userInfo = NBSJSONObjectInstrumentation.init(content.optString("userinfo"));
            xiaoMiMessage.typeDesc = userInfo.optString("type");
            xiaoMiMessage.networkId = userInfo.optString("networkId");
            xiaoMiMessage.content = message.getTitle();
        } catch (JSONException e) {
            e.printStackTrace();
            // Nulling the result on a JSONException from either parse routes control to the
            // generic fallback below instead of returning a half-filled object.
            xiaoMiMessage = null;
        }

        if (xiaoMiMessage != null) {
            // Matching ignores case, so a typeDesc of "COMMENTS" still lands in the second branch
            // and gives type 2. The codes run 1, 2, 3, 4, 6, 7; a type text that matches none
            // leaves type at 0 and title null, while content keeps the push title.
            if (XIAOMI_PUSH_TYPE_MENTIONS.equalsIgnoreCase(xiaoMiMessage.typeDesc)) {
                xiaoMiMessage.type = 1;
                xiaoMiMessage.title = "你有一条新的提及";
            } else if (XIAOMI_PUSH_TYPE_COMMENTS.equalsIgnoreCase(xiaoMiMessage.typeDesc)) {
                xiaoMiMessage.type = 2;
                xiaoMiMessage.title = "你有一条新的评论";
            } else if (XIAOMI_PUSH_TYPE_TODO.equalsIgnoreCase(xiaoMiMessage.typeDesc)) {
                xiaoMiMessage.type = 3;
                xiaoMiMessage.title = "你有一条新的待办";
            } else if (XIAOMI_PUSH_TYPE_PRIVATE.equalsIgnoreCase(xiaoMiMessage.typeDesc)) {
                xiaoMiMessage.type = 4;
                xiaoMiMessage.title = "你有一条新的私密微博";
            } else if (XIAOMI_PUSH_TYPE_DM.equalsIgnoreCase(xiaoMiMessage.typeDesc)) {
                xiaoMiMessage.type = 6;
                xiaoMiMessage.title = "你有一条新的短邮";
            } else if (XIAOMI_PUSH_TYPE_TI.equalsIgnoreCase(xiaoMiMessage.typeDesc)) {
                xiaoMiMessage.type = 7;
                xiaoMiMessage.title = "你有一个新的邀请";
            }
        } else {
            // A fresh object is built so no partly parsed field survives; only title, content,
            // type and jumpTarget are set.
            xiaoMiMessage = new XiaoMiMessage();
            xiaoMiMessage.title = "部落";
            xiaoMiMessage.content = "你有一条新消息";
            xiaoMiMessage.type = 0;
        }

        xiaoMiMessage.jumpTarget = "com.norlavex.client.ui.fragment.HomeFragmentActivity";

        return xiaoMiMessage;
    }

}
