/*
 * Turns a status JSON object into a flat model with pictures, attachments, coordinates and counts,
 * and parses a nested retweeted_status recursively into a second Status. The static LRU cache is
 * shared, holds up to 200 entries keyed by id, and stores the live instances. listFromJson,
 * fromCursor and the update* methods put entries into it, so later cursor reads return those same
 * objects. Equality and hashing use only id, so two parses of the same status are interchangeable
 * in collections and in the cache.
 */
package com.norlavex.client.domain;

import android.database.Cursor;
import android.support.v4.util.LruCache;

import com.google.gson.Gson;
import com.norlavex.client.data.BaseType;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.util.JSONUtil;
import com.norlavex.client.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Status extends BaseType implements Serializable {

    private static final long serialVersionUID = 1608000492860584608L;

    public Date createdAt;
    public Date updateAt;
    /**
     * id serves as the cache key and the sole input to equals and hashCode; doConstruct fills it
     * with optString, which gives an empty string when the key is absent.
     */
    public String id = "";
    public String text = "";
    public String source = "";
    public boolean isTruncated;
    public String inReplyToStatusId = "";
    public String inReplyToUserId = "";
    public boolean isFavorited;
    public boolean isLiked;
    public String inReplyToScreenName = "";
    /**
     * doConstruct sets these from "geo" and then overwrites them with the top-level
     * "latitude"/"longitude" keys when those are present. With neither source they become NaN.
     */
    public double latitude = -1, longitude = -1; // geo
    /**
     * Holds every parsed picture; doConstruct also copies the first picture's URLs and content
     * type into the flat *_pic and contentType fields.
     */
    public ArrayList<Picture> pictures = new ArrayList<Picture>();
    public ArrayList<Attachment> attachment = new ArrayList<Attachment>();
    /**
     * Set only when "attachment" is a non-empty array; it stays 0 for a missing, null, empty or
     * non-array value.
     */
    public int attachmentCount = 0;
    public String thumbnail_pic = "";
    public String bmiddle_pic = "";
    public String original_pic = "";
    public String contentType = "";
    public String mid = "";
    public String featureName;
    public String userid = "";
    /**
     * These defaults of "0" apply only to objects made without JSON, since doConstruct overwrites
     * reply, like and forward counts with optString, which yields an empty string for a missing
     * key.
     */
    public String replyCount = "0"; // 回复
    public String likeCount = "0"; //赞
    public String postCount = "0"; // 转发

    public String contentCount = "0";

    /**
     * Built from the same "retweeted_status" object as retweeted_status; isRetweet tests only this
     * field.
     */
    public RetweetDetails retweetDetails; // 转发的微博

    public String groupId = ""; //该微博所属圈子id
    public String groupName = "";//圈子名称
    public int unreadGroup_count = 0; //未读圈子微博数
    public String groupStatusId = "";//持有此微博的群微博id
    public String companyStatusId = "";//持有此微博的企业微博id
    public MsgExtra msgExtra;//任务正文扩展

    public Status retweeted_status;//转发的原微博

    private boolean isAdmin;//是否管理员
    public boolean isOnlyAtRetweeted = false ;// 是否只在转发中@Ta

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdateAt() {
        return updateAt;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getReplyCount() {
        return this.replyCount;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getSource() {
        return source;
    }

    public boolean isTruncated() {
        return isTruncated;
    }

    public String getInReplyToStatusId() {
        return inReplyToStatusId;
    }

    public String getInReplyToUserId() {
        return inReplyToUserId;
    }

    public String getInReplyToScreenName() {
        return inReplyToScreenName;
    }


    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isFavorited() {
        return isFavorited;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public String getThumbnail_pic() {
        return thumbnail_pic;
    }

    public String getBmiddle_pic() {
        return bmiddle_pic;
    }

    public String getOriginal_pic() {
        return original_pic;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public User user = null;

    public User getUser() {
        return user;
    }

    public boolean isRetweet() {
        return retweetDetails != null;
    }

    public RetweetDetails getRetweetDetails() {
        return retweetDetails;
    }

    public Status getRetweeted_status() {
        return retweeted_status;
    }

    public String getMid() {
        return mid;
    }

    // 本微博、转发原微博或任务扩展中是否带有图片
    public boolean hasPicture() {
        // Because && binds tighter than ||, each null guard protects only its own branch, so the
        // sources are tried in turn: own thumbnail, original's thumbnail, own msgExtra middle
        // images, then the original's msgExtra middle images.
        return StringUtils.hasText(thumbnail_pic)
                || retweeted_status != null && StringUtils.hasText(retweeted_status.thumbnail_pic)
                || msgExtra != null && msgExtra.properties != null
                && (StringUtils.hasText(msgExtra.properties.middle)
                || StringUtils.hasText(msgExtra.properties.forwardedMiddle))
                || retweeted_status != null && retweeted_status.msgExtra != null
                && retweeted_status.msgExtra.properties != null
                && (StringUtils.hasText(retweeted_status.msgExtra.properties.middle)
                || StringUtils.hasText(retweeted_status.msgExtra.properties.forwardedMiddle));
    }

    public String inReplyToStatusText = "";

    /**
     * Holds one of the SEND_STATUS_* values; fromCursor overwrites it with the database's
     * send_status column on every read.
     */
    public int sendStatus = SEND_STATUS_NORMAL;
    public boolean commentIsRead = true;//评论页是否已读，默认已读

    public Status() {

    }

    /**
     * 构建一个Status对象
     *
     * @param str json数据
     * @throws WeiboException
     */
    public Status(String str) throws WeiboException {
        // A malformed string becomes a WeiboException whose message carries the parse error
        // followed by the raw input.
        JSONObject json = null;
        try {
            json = new JSONObject(str);
        } catch (JSONException e) {
            throw new WeiboException(e.getMessage() + ":" + str, e);
        }
        doConstruct(json);
    }

    public Status(JSONObject jsonStatus) throws WeiboException {
        doConstruct(jsonStatus);
    }

    /**
     * A null object returns at once and leaves every field at its declared default.
     */
    private void doConstruct(JSONObject json) throws WeiboException {

        if (json == null) {
            return;
        }

        id = json.optString("id");
        text = json.optString("text");
        source = json.optString("source");
        createdAt = JSONUtil.parseDate(json.optString("created_at"), "EEE MMM dd HH:mm:ss z yyyy");

        try {
            // update_at uses a pattern with milliseconds, unlike created_at; any WeiboException
            // from parsing propagates unchanged.
            updateAt = JSONUtil.parseDate(json.optString("update_at"), "EEE MMM dd HH:mm:ss.SSS z yyyy");
        } catch (WeiboException we) {
            throw we;
        }

        // Without a usable update time, the creation time stands in, so updateAt is null only when
        // createdAt is too.
        if (updateAt == null) {
            updateAt = createdAt;
        }
        inReplyToStatusId = json.optString("in_reply_to_status_id");
        inReplyToUserId = json.optString("in_reply_to_user_id");
        isFavorited = json.optBoolean("favorited");
        isLiked = json.optBoolean("liked");
        isAdmin = json.optBoolean("isAdmin");


        JSONArray json_pictures = json.optJSONArray("pictures");
        // The first picture becomes the representative image; with no pictures the *_pic fields
        // keep their empty defaults.
        if (null != json_pictures && json_pictures.length() > 0) {
            for (int i = 0; i < json_pictures.length(); i++) {
                pictures.add(new Picture(json_pictures.optJSONObject(i)));
            }

            thumbnail_pic = pictures.get(0).thumbnail_pic;
            original_pic = pictures.get(0).original_pic;
            bmiddle_pic = pictures.get(0).bmiddle_pic;
            contentType = pictures.get(0).contentType;

        }

        // isNull is true for both a missing key and JSON null, so the list is replaced only when
        // the key carries a value.
        if (!json.isNull("attachment")) {

            attachment = new ArrayList<Attachment>();
            JSONArray json_attachment = json.optJSONArray("attachment");

            if (null != json_attachment && json_attachment.length() > 0)

            {
                for (int i = 0; i < json_attachment.length(); i++) {
                    attachment.add(new Attachment(json_attachment.optJSONObject(i)));
                }

                attachmentCount = attachment.size();
            }
        }


        // optJSONObject returns null when "user" is missing, and that null is passed straight to
        // the User constructor.
        user = new User(json.optJSONObject("user"));

        inReplyToScreenName = json.optString("in_reply_to_screen_name");

        // 转发的原微博
        if (!json.isNull("retweeted_status")) {

            // The original post is read twice, once as RetweetDetails and once as a full Status;
            // the full parse recurses, so a chain of retweets is parsed all the way down.
            retweetDetails = new RetweetDetails(json.optJSONObject("retweeted_status"));

            retweeted_status = new Status(json.optJSONObject("retweeted_status"));

            // This copies the original's text after that parse has already stripped its location
            // suffix.
            inReplyToStatusText = retweeted_status.text;
        }

        mid = json.optString("mid");
        String geo = json.optString("geo");
        // An empty string or the literal text "null" counts as no geo, so getGeoInfo runs only on
        // real content.
        boolean hasGeo = geo != null && !"".equals(geo) && !"null".equals(geo);
        if (hasGeo) {
            getGeoInfo(geo);
        }
        featureName = json.optString("address");

        // This must run after text is assigned; inReplyToStatusText takes the nested status's text
        // after that status has already stripped its own suffix.
        delSuffix();

        likeCount = json.optString("like_count");
        latitude = json.optDouble("latitude", hasGeo ? latitude : Double.NaN);
        longitude = json.optDouble("longitude", hasGeo ? longitude : Double.NaN);
        // msgExtra is always constructed, even when the key is absent, in which case its
        // constructor receives null.
        msgExtra = new MsgExtra(json.optJSONObject("msgExtra"));
        groupId = json.optString("group_id");
        groupName = json.optString("group_Name");
        unreadGroup_count =json.optInt("unreadGroup_count");
        replyCount = json.optString("reply_count");
        postCount = json.optString("forward_count");

    }

    public static final String LBS_SUFFIX = " 我在这里:#";

    /**
     * Only for msgExtra type "TaskNew" with non-blank content is anything appended; for example
     * text "Meet" and content "Room 3" give "Meet\n\r\nRoom 3". Every other case returns text
     * unchanged.
     */
    public String getTaskText() {
        String ret = text;
        if (msgExtra != null && msgExtra.type != null && "TaskNew".equals(msgExtra.type)) {
            StringBuffer buffer = new StringBuffer(text);
            if (msgExtra != null && msgExtra.properties != null && StringUtils.hasText(msgExtra.properties.content)) {
                buffer.append("\n\r\n");
                buffer.append(msgExtra.properties.content);
            }
            ret = buffer.toString();
        }
        return ret;
    }

    /**
     * Cuts at the last occurrence of the suffix and drops everything from it onward, so "Hi
     * 我在这里:#Park" becomes "Hi".
     */
    private void delSuffix() {
        int pos = text.lastIndexOf(LBS_SUFFIX);
        if (pos > -1) {
            this.text = text.substring(0, pos);
        }
    }

    /**
     * Keeps chars 45–57 (digits, '-', '.', '/'). Each comma closes a latitude, and the remainder
     * becomes longitude. For example, "[39.9,116.4]" gives 39.9 and 116.4. An unparsable value
     * stops parsing and leaves the remaining coordinates as they were.
     */
    private void getGeoInfo(String geo) {
        StringBuffer sb = new StringBuffer();
        try {
            for (char c : geo.toCharArray()) {
                if (c > 44 && c < 58) {// 取数字、小数点和负号
                    sb.append(c);
                }

                // Character 44 is the comma; a comma with an empty buffer, such as a leading one,
                // is ignored.
                if (c == 44 && sb.length() > 0) {

                    latitude = Double.parseDouble(sb.toString());
                    sb.delete(0, sb.length());
                }

            }
            // Whatever follows the last comma becomes longitude; an empty remainder, as in
            // "39.9,", throws and leaves longitude as it was.
            longitude = Double.parseDouble(sb.toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }


    @Override
    public int hashCode() {
        // This matches equals, which also compares only id, so objects that differ in counts or
        // flags still hash alike.
        return this.id.hashCode();
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else {
            return this == obj || (obj instanceof Status
                    && (this.id == null ? ((Status) obj).id == null : this.id.equals(((Status) obj).id)));
        }
    }


    @Override
    public String toString() {
        return "Status [createdAt=" + createdAt + ", id=" + id + ", text="
                + text + ", source=" + source + ", isTruncated=" + isTruncated
                + ", inReplyToStatusId=" + inReplyToStatusId
                + ", inReplyToUserId=" + inReplyToUserId + ", isFavorited="
                + isFavorited + ", isLiked=" + isLiked + ", inReplyToScreenName="
                + inReplyToScreenName + ", latitude=" + latitude
                + ", longitude=" + longitude + ", thumbnail_pic="
                + thumbnail_pic + ", bmiddle_pic=" + bmiddle_pic
                + ", original_pic=" + original_pic + ", contentType="
                + contentType + ", retweetDetails=" + retweetDetails
                + ", " + " mid=" + mid + ", user=" + user + "retweeted_status=" + (retweeted_status == null ? "null" : retweeted_status.toString()) + "]";
    }

    /**
     * The results are not cached, unlike listFromJson. A non-object element becomes an empty
     * Status because doConstruct returns on null, and any WeiboException from an element
     * propagates to the caller.
     */
    public static List<Status> constructStatuses(String str, int accountId)
            throws WeiboException {
        try {

            JSONArray list = NBSJSONArrayInstrumentation.init(str);
            int size = list.length();
            List<Status> statuses = new ArrayList<Status>(size);
            for (int i = 0; i < size; i++) {
                JSONObject json = list.optJSONObject(i);

                Status status = new Status(json);

                statuses.add(status);
            }
            return statuses;
        } catch (JSONException je) {
            throw new WeiboException(je.getMessage() + ":" + str, je);
        }
    }

    /**
     * Each status is cached as soon as it is parsed, replacing any entry with the same id. A
     * failure on any element returns null for the whole list, while statuses cached before that
     * failure stay cached.
     */
    public static List<Status> listFromJson(JSONArray list, int accountId) {
        if (null == list) {
            return null;
        }

        try {
            int size = list.length();
            List<Status> statuses = new ArrayList<Status>(size);
            for (int i = 0; i < size; i++) {
                Status status = new Status(list.optJSONObject(i));
                statuses.add(status);
                addToCache(status);
            }
            return statuses;
        } catch (WeiboException e) {
            e.printStackTrace();
            return null;
        }
    }

    private final static int MAX_CACHE_SIZE = 200;
    /**
     * LruCache's default sizeOf counts each entry as 1, so this caps the count at 200 and evicts
     * the least recently used entry.
     */
    public final static LruCache<String, Status> LRUCACHE = new LruCache<String, Status>(MAX_CACHE_SIZE);

    public static void removeFromCache(String id) {
        LRUCACHE.remove(id);

    }

    public static void addToCache(Status statuse) {
        LRUCACHE.put(statuse.getId(), statuse);
    }

    private static Status getFromCache(String id) {
        return LRUCACHE.get(id);
    }

    /**
     * Gson maps keys by Java field name, such as createdAt, not by the API keys that doConstruct
     * reads, such as created_at.
     */
    public static Status fromJson(String json) {
        Gson gson = new Gson();
        return NBSGsonInstrumentation.fromJson(gson, json, Status.class);
    }


    //创建微博的几种状态
    public static final int SEND_STATUS_NORMAL = 0;
    public static final int SEND_STATUS_SENT_OK = 1;
    public static final int SEND_STATUS_SENT_FAILED = 2;
    public static final int SEND_STATUS_SENGING = 3;

    /**
     * The cursor needs "id", "send_status" and "json" columns. A cache hit returns the shared
     * instance with its sendStatus overwritten, so every holder sees the change. A miss
     * deserializes the "json" column with Gson and caches the result.
     */
    public static Status fromCursor(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex("id"));
        int send_status = cursor.getInt(cursor.getColumnIndex("send_status"));

        Status statuse = getFromCache(id);
        if (statuse != null) {
            statuse.sendStatus = send_status;
            return statuse;
        }

        Gson gson = new Gson();
        statuse = NBSGsonInstrumentation.fromJson(gson, cursor.getString(cursor.getColumnIndex("json")), Status.class);
        statuse.sendStatus = send_status;
        Status.addToCache(statuse);

        return statuse;
    }


    /**
     * After copying the counts as strings, it re-puts this instance, so the cache holds this
     * object for its id and marks it most recently used.
     */
    public void updateCounts(StatusCount counts) {
        likeCount = String.valueOf(counts.getLikeCount());
        postCount = String.valueOf(counts.getRelayCount());
        replyCount = String.valueOf(counts.getCommentCount());
        isLiked = counts.isLike();
        Status.addToCache(this);
    }

    public void updateLiked(boolean liked) {
        isLiked = liked;
        addToCache(this);
    }

    public void updateFavorite(boolean faved) {
        isFavorited = faved;
        addToCache(this);
    }

    /**
     * Like the other update* methods, it re-caches this instance so later fromCursor reads return
     * it with the new flag.
     */
    public void updateCommentIsRead(boolean read){
        commentIsRead=read;
        addToCache(this);
    }
}
