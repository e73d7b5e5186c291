/*
 * Holds the unread counters and latest message previews for the message headers, built in one of
 * two ways. The JSONObject constructor reads a server reply, while fromJson restores a copy cached
 * as JSON, with Gson matching keys to field names. lastNotice is kept as JSON text and re-parsed
 * by getLastNotice, so both Gson and Java serialization carry it as a plain string.
 * clearStatusUnread and the setters change counters in place, and getUnreadChangedEvent wraps this
 * same instance for posting.
 */
package com.norlavex.client.domain;

import com.google.gson.Gson;
import com.norlavex.client.data.BaseType;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unread counters of the current user (statuses, groups, inbox, to-dos, notices, direct
 * messages, invites, circles) with the latest inbox / to-do / notice shown in the message
 * headers. Cached as JSON in UserPrefs; the field names are the server's keys.
 */
public class Count extends BaseType implements Serializable {

    /**
     * A fixed id lets serialized counts written before compatible field changes still be read
     * back.
     */
    private static final long serialVersionUID = 6502137432845315792L;

    /**
     * The three status counters are the only fields that clearStatusUnread resets.
     */
    private long new_status;
    private long friends_statuses;
    private long public_statuses;
    /** Unread statuses by group id. */
    private HashMap<String, Long> group_statuses = new HashMap<String, Long>();
    /** Unread notices by circle sub domain name. */
    private HashMap<String, Integer> communityNotices = new HashMap<String, Integer>();
    private long inbox_count;
    private long todo_unread;
    private long dm;
    private long invite_count;
    private long unNoticeCount;
    private long xtMessageCount;
    /**
     * Stored as text rather than as a JSONObject so that Gson and Serializable can carry it;
     * getLastNotice turns it back into an object.
     */
    private String lastNotice;
    private String latestInboxMsgContent;
    private long latestInboxMsgDate;
    private String latestTodoMsgContent;
    private long latestTodoMsgDate;
    private long latestGroupMsgDate;
    private long lastMessageTime;

    public Count() {
    }

    /**
     * Reads an unread-counts reply; missing keys give 0 / empty.
     */
    public Count(JSONObject json) {
        // optLong yields 0 for an absent key, so a reply without "new_status" reads as nothing
        // unread.
        new_status = json.optLong("new_status");
        friends_statuses = json.optLong("friends_statuses");
        public_statuses = json.optLong("public_statuses");
        JSONObject groups = json.optJSONObject("group_statuses");
        if (groups != null) {
            // Each group id key is read as a long; a value that is not a number becomes 0, so the
            // group is still listed, with no unread.
            for (Iterator<String> keys = groups.keys(); keys.hasNext(); ) {
                String key = keys.next();
                group_statuses.put(key, groups.optLong(key));
            }
        }
        JSONObject circles = json.optJSONObject("communityNotices");
        if (circles != null) {
            for (Iterator<String> keys = circles.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Circle counts are read as int, unlike the long group counts, so a value beyond
                // the int range does not keep its size.
                communityNotices.put(key, circles.optInt(key));
            }
        }
        inbox_count = json.optLong("inbox_count");
        todo_unread = json.optLong("todo_unread");
        dm = json.optLong("dm");
        invite_count = json.optLong("invite_count");
        unNoticeCount = json.optLong("unNoticeCount");
        xtMessageCount = json.optLong("xtMessageCount");
        JSONObject notice = json.optJSONObject("lastNotice");
        // The value is kept only when it is an object. An absent key, or a value of another type,
        // leaves lastNotice null.
        lastNotice = notice != null ? notice.toString() : null;
        // optString gives "" for an absent key, so this constructor never leaves the preview null.
        // A copy restored by fromJson without the key does keep it null.
        latestInboxMsgContent = json.optString("latestInboxMsgContent");
        latestInboxMsgDate = json.optLong("latestInboxMsgDate");
        latestTodoMsgContent = json.optString("latestTodoMsgContent");
        latestTodoMsgDate = json.optLong("latestTodoMsgDate");
        latestGroupMsgDate = json.optLong("latestGroupMsgDate");
        lastMessageTime = json.optLong("lastMessageTime");
    }

    /**
     * Gson maps the cached JSON onto the fields by name, so renaming a field silently drops its
     * cached value.
     */
    public static Count fromJson(String json) {
        Gson gson = new Gson();
        return NBSGsonInstrumentation.fromJson(gson, json, Count.class);
    }

    /**
     * The status counters go to 0 once the server was told they are read.
     */
    public void clearStatusUnread() {
        // Group and circle counts, inbox and the other counters keep their values.
        new_status = 0;
        friends_statuses = 0;
        public_statuses = 0;
    }

    public UnreadChangedEvent getUnreadChangedEvent() {
        // The event holds this very Count, not a copy, so later changes to it are seen by whoever
        // keeps the event.
        return new UnreadChangedEvent(this);
    }

    public void setNew_status(long new_status) {
        this.new_status = new_status;
    }

    public void setFriends_statuses(long friends_statuses) {
        this.friends_statuses = friends_statuses;
    }

    public void setPublic_statuses(long public_statuses) {
        this.public_statuses = public_statuses;
    }

    public HashMap<String, Long> getGroup_statuses() {
        // Returns the live map; a caller's changes alter this count.
        return group_statuses;
    }

    public HashMap<String, Integer> getCommunityNotices() {
        // Also the live map, keyed by circle name with int values.
        return communityNotices;
    }

    public long getInbox_count() {
        return inbox_count;
    }

    public void setInbox_count(long inbox_count) {
        this.inbox_count = inbox_count;
    }

    public long getTodo_unread() {
        return todo_unread;
    }

    public void setTodo_unread(long todo_unread) {
        this.todo_unread = todo_unread;
    }

    public long getDm() {
        return dm;
    }

    public void setDm(long dm) {
        this.dm = dm;
    }

    public long getInvite_count() {
        return invite_count;
    }

    public void setInvite_count(long invite_count) {
        this.invite_count = invite_count;
    }

    public long getUnNoticeCount() {
        return unNoticeCount;
    }

    public void setUnNoticeCount(long unNoticeCount) {
        this.unNoticeCount = unNoticeCount;
    }

    public long getXtMessageCount() {
        return xtMessageCount;
    }

    public void setXtMessageCount(long xtMessageCount) {
        this.xtMessageCount = xtMessageCount;
    }

    /**
     * The newest notice ({type, users, ...}), or null when there is none.
     */
    public JSONObject getLastNotice() {
        try {
            // Parsed anew on each call, so every caller gets its own object. Text that no longer
            // parses gives null, the same as having no notice.
            return lastNotice == null ? null : new JSONObject(lastNotice);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getLatestInboxMsgContent() {
        return latestInboxMsgContent;
    }

    public long getLatestInboxMsgDate() {
        return latestInboxMsgDate;
    }

    public String getLatestTodoMsgContent() {
        return latestTodoMsgContent;
    }

    public long getLatestTodoMsgDate() {
        return latestTodoMsgDate;
    }

    public void setLatestGroupMsgDate(long latestGroupMsgDate) {
        this.latestGroupMsgDate = latestGroupMsgDate;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    /**
     * Posted when any counter changed; carries the count.
     */
    public static class UnreadChangedEvent {

        /**
         * Shared reference to the count that raised the event.
         */
        private Count count;

        public UnreadChangedEvent(Count count) {
            this.count = count;
        }

        public Count getCount() {
            return count;
        }
    }
}
