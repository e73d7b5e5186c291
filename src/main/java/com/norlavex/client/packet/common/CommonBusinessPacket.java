package com.norlavex.client.packet.common;

import com.norlavex.client.config.MelvenixConfiguration;
import com.norlavex.client.domain.DeviceToken;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.HttpClientKDOutSideGetLeastVersionInfoPacket;
import com.norlavex.client.util.StringUtils;

/**
 * Static factories only; the private constructor blocks instances. Every method returns a new,
 * unsent packet, and each request parameter is stored as a String.
 */
public class CommonBusinessPacket {

    private CommonBusinessPacket() {

    }

    /**
     * 
     * @param type
     * @param since_time
     * @return
     */
    public static HttpClientKDJsonGetPacket getInboxRefreshList(String type, Long since_time) {
        HttpClientKDJsonGetPacket packet = new HttpClientKDJsonGetPacket();
        packet.mHttpParameters.put("type", type);
        // A Long goes through String.valueOf(Object), so a null since_time is sent as the text
        // "null", not left out.
        packet.mHttpParameters.put("since_time", String.valueOf(since_time));
        // Refresh and load-more share this endpoint. Sending since_time asks for newer items and
        // max_time for older ones, and only one of the two is ever set.
        packet.mInterfaceUrl = "/inbox/v6/messages.json";
        return packet;
    }

    /**
     * 
     * @param since_time
     * @return
     */
    public static HttpClientKDJsonGetPacket getPrivateStatusRefreshList(Long since_time) {
        HttpClientKDJsonGetPacket packet = new HttpClientKDJsonGetPacket();
        packet.mHttpParameters.put("since_time", String.valueOf(since_time));
        packet.mInterfaceUrl = "/inbox/v5/private_messages.json";
        return packet;
    }

    /**
     * 
     * @param id
     * @return
     */
    public static HttpClientKDJsonGetPacket setInboxMessageRead(String id) {
        HttpClientKDJsonGetPacket packet = new HttpClientKDJsonGetPacket();
        // The id is joined into the path unescaped; a null id gives "/inbox/setread/null.json".
        packet.mInterfaceUrl = "/inbox/setread/" + id + ".json";
        return packet;
    }

    /**
     * 
     * @param max_time
     * @return
     */
    public static HttpClientKDJsonGetPacket getPrivateStatusMoreList(Long max_time) {
        HttpClientKDJsonGetPacket packet = new HttpClientKDJsonGetPacket();
        packet.mHttpParameters.put("max_time", String.valueOf(max_time));
        packet.mInterfaceUrl = "/inbox/v5/private_messages.json";
        return packet;
    }

    /**
     * 
     * @param type
     * @param max_time
     * @return
     */
    public static HttpClientKDJsonGetPacket getInboxMoreList(String type, Long max_time) {
        HttpClientKDJsonGetPacket packet = new HttpClientKDJsonGetPacket();
        packet.mHttpParameters.put("type", type);
        packet.mHttpParameters.put("max_time", String.valueOf(max_time));
        packet.mInterfaceUrl = "/inbox/v6/messages.json";
        return packet;
    }

    public static HttpClientKDJsonPostPacket feedback(String title, String content, String subtype) {
        HttpClientKDJsonPostPacket packet = new HttpClientKDJsonPostPacket(true);
        packet.mHttpParameters.put("title", title);
        packet.mHttpParameters.put("content", content);
        // subType is added only when StringUtils.hasText accepts the value, so the request may
        // omit it. Note the wire key is camel-cased.
        if (StringUtils.hasText(subtype))
            packet.mHttpParameters.put("subType", subtype);
        packet.mInterfaceUrl = "/users/feedback.json";
        return packet;
    }

    public static HttpClientKDOutSideGetLeastVersionInfoPacket getLastestVersionInfo() {
        // No path or parameters are set here; everything comes from this packet type.
        HttpClientKDOutSideGetLeastVersionInfoPacket packet = new HttpClientKDOutSideGetLeastVersionInfoPacket();
        return packet;
    }

    public static HttpClientKDJsonGetPacket getSignsList() {
        HttpClientKDJsonGetPacket packet = new HttpClientKDJsonGetPacket();
        packet.mInterfaceUrl = "/attendance/list_sign.json";
        return packet;
    }

    /**
     * 
     * @param latitude
     * @param longtude
     * @param olatitude
     * @param olongtude
     * @param position
     */
    public static HttpClientKDJsonPostPacket sign(double latitude, double longtude,
            double olatitude, double olongtude, String position) {
        HttpClientKDJsonPostPacket packet = new HttpClientKDJsonPostPacket(true);
        packet.mHttpParameters.put("latitude", String.valueOf(latitude));
        // The wire keys are spelled "longitude" whatever the Java names are. The o-prefixed values
        // go to the org_ keys, so swapping the arguments swaps the pairs silently.
        packet.mHttpParameters.put("longitude", String.valueOf(longtude));
        packet.mHttpParameters.put("org_latitude", String.valueOf(olatitude));
        packet.mHttpParameters.put("org_longitude", String.valueOf(olongtude));
        packet.mHttpParameters.put("featurename", position);
        packet.mInterfaceUrl = "/attendance/sign.json";
        return packet;
    }

    /**
     * 
     * @param id
     */
    public static HttpClientKDJsonPostPacket delSign(String id) {
        HttpClientKDJsonPostPacket packet = new HttpClientKDJsonPostPacket(true);
        packet.mHttpParameters.put("id", id);
        packet.mInterfaceUrl = "/attendance/del_sign.json";
        return packet;
    }

    /**
     * 
     * @param id
     * @param latitude
     * @param longtude
     * @param olatitude
     * @param olongtude
     * @param position
     * @param remark
     * @param detail_address
     */
    public static HttpClientKDJsonPostPacket updateSign(String id, double latitude,
            double longtude, double olatitude, double olongtude, String position,
            String remark, String detail_address) {
        HttpClientKDJsonPostPacket packet = new HttpClientKDJsonPostPacket(true);
        packet.mHttpParameters.put("id", id);
        packet.mHttpParameters.put("latitude", String.valueOf(latitude));
        packet.mHttpParameters.put("longitude", String.valueOf(longtude));
        packet.mHttpParameters.put("org_latitude", String.valueOf(olatitude));
        packet.mHttpParameters.put("org_longitude", String.valueOf(olongtude));
        packet.mHttpParameters.put("featurename", position);
        // The update sends every field, including featurenamedetail and remark, even when they are
        // null.
        packet.mHttpParameters.put("featurenamedetail", detail_address);
        packet.mHttpParameters.put("remark", remark);
        packet.mInterfaceUrl = "/attendance/update_sign.json";
        return packet;
    }

    /**
     * 获取人脉圈列表
     * 
     * @return
     */
    public static HttpClientKDJsonGetPacket getNetworkList() {
        HttpClientKDJsonGetPacket packet = new HttpClientKDJsonGetPacket();
        packet.mInterfaceUrl = "/network/tree_list.json";
        return packet;
    }

    public static HttpClientKDJsonGetPacket getNetworkTreeList() {
        HttpClientKDJsonGetPacket packet = new HttpClientKDJsonGetPacket();
        // This is the v5 tree; getNetworkList uses the unversioned path.
        packet.mInterfaceUrl = "/network/v5/tree_list.json";
        return packet;
    }

    public static HttpClientKDJsonGetPacket getAttendanceGroup() {
        HttpClientKDJsonGetPacket packet = new HttpClientKDJsonGetPacket();
        packet.mInterfaceUrl = "/attendance/list_group.json";
        return packet;
    }

    public static HttpClientKDJsonGetPacket getAttendancedGroup() {
        HttpClientKDJsonGetPacket packet = new HttpClientKDJsonGetPacket();
        packet.mInterfaceUrl = "/attendance/user_selected_groups.json";
        return packet;
    }

    public static HttpClientKDJsonPostPacket updateAttendanceGroup(String groups) {
        HttpClientKDJsonPostPacket packet = new HttpClientKDJsonPostPacket(true);
        packet.mInterfaceUrl = "/attendance/update/user_group.json";
        packet.mHttpParameters.put("groups", groups);
        return packet;
    }

    public static HttpClientKDJsonPostPacket deleteAttendancedGroup(String groupid) {
        HttpClientKDJsonPostPacket packet = new HttpClientKDJsonPostPacket(true);
        packet.mInterfaceUrl = "/attendance/delete/user_group.json";
        // The delete uses the singular key "group", while the update uses "groups".
        packet.mHttpParameters.put("group", groupid);
        return packet;
    }

    public static HttpClientKDJsonPostPacket storeDeviceToken(DeviceToken deviceToken) {
        HttpClientKDJsonPostPacket packet = new HttpClientKDJsonPostPacket(true);
        packet.mInterfaceUrl = "/client/store_device.json";
        // deviceToken is dereferenced at once, so it must not be null. Boxed or primitive flags
        // are sent as their String.valueOf text.
        packet.mHttpParameters.put("alert", String.valueOf(deviceToken.getAlert()));
        packet.mHttpParameters.put("sound", String.valueOf(deviceToken.getSound()));
        packet.mHttpParameters.put("badge", String.valueOf(deviceToken.getBadge()));
        packet.mHttpParameters.put("device_token", deviceToken.getAppDeviceToken());
        packet.mHttpParameters.put("app_version", deviceToken.getAppVersion());
        packet.mHttpParameters.put("app_buildno", deviceToken.getAppBuildno());
        packet.mHttpParameters.put("product", String.valueOf(deviceToken.getProduct()));
        return packet;
    }

    public static HttpClientKDJsonPostPacket saveXiaoMiRegId(String regId, String userId) {
        HttpClientKDJsonPostPacket packet = new HttpClientKDJsonPostPacket(true);
        // This shares the store_device endpoint with storeDeviceToken but sends only reg_id and
        // user_id.
        packet.mInterfaceUrl = "/client/store_device.json";
        packet.mHttpParameters.put("reg_id", regId);
        packet.mHttpParameters.put("user_id", userId);
        return packet;
    }

    public static HttpClientKDJsonGetPacket getUserApplicationList(String mobileType) {
        HttpClientKDJsonGetPacket packet = new HttpClientKDJsonGetPacket();
        packet.mInterfaceUrl = "/client/user_applications.json";
        packet.mHttpParameters.put("mobileType", mobileType);
        return packet;
    }

    public static HttpClientKDJsonGetPacket getApplicationAuth(String target_key) {
        HttpClientKDJsonGetPacket packet = new HttpClientKDJsonGetPacket();
        packet.mInterfaceUrl = "/client/fire_invoke_url.json";
        packet.mHttpParameters.put("target_key", target_key);
        return packet;
    }

    public static HttpClientKDJsonGetPacket getThirdToken(String appKey, String networkId) {
        HttpClientKDJsonGetPacket packet = new HttpClientKDJsonGetPacket();
        packet.mInterfaceUrl = String.format("/users/token_by_app/%s.json", appKey);
        packet.mHttpParameters.put("networkId", networkId);
        // The appKey sits in the path; source is always the configured consumer key.
        packet.mHttpParameters.put("source", MelvenixConfiguration.CONSUMER_KEY);
        return packet;
    }

    public static HttpClientKDJsonGetPacket getXtMessageUnread() {
        HttpClientKDJsonGetPacket packet = new HttpClientKDJsonGetPacket();
        packet.mInterfaceUrl = "/statuses/unread_xt.json";
        return packet;
    }

    public static HttpClientKDJsonGetPacket getTribeUnread() {
        HttpClientKDJsonGetPacket packet = new HttpClientKDJsonGetPacket();
        packet.mInterfaceUrl = "/statuses/unread_group.json";
        return packet;
    }

    public static HttpClientKDJsonGetPacket getInboxHomeUnread(boolean includ_group) {
        HttpClientKDJsonGetPacket packet = new HttpClientKDJsonGetPacket();
        packet.mInterfaceUrl = "/statuses/unread_inbox.json";
        // The key is spelled "includ_group" and carries "true" or "false".
        packet.mHttpParameters.put("includ_group", String.valueOf(includ_group));
        return packet;
    }
}
