/*
 * Users are made in three ways. constructJson reads server keys with defaults for absent ones,
 * fromJson restores a copy Gson wrote under the Java field names, and fromAddressBooks copies
 * address book entries. The stored JSON is therefore not in the server's format: the server's
 * "screen_name" is kept as "screenName". The constructUser overloads build lists through the
 * JSONObject constructor. Equality and hashing use only id, so two copies of one user with
 * different details are treated as the same user.
 */
package com.norlavex.client.domain;

import android.database.Cursor;

import com.google.gson.Gson;
import com.norlavex.client.data.BaseType;
import com.norlavex.client.network.exception.WeiboException;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user as the server sends it (statuses, messages, groups, profile, login), as Gson stores it
 * in the database "json" columns and in UserPrefs. Two users are equal when their ids match.
 */
public class User extends BaseType implements Serializable {

    private static final long serialVersionUID = -6345893237975349030L;

    /**
     * The "" default means a user built with the no-arg constructor still has a non-null id for
     * hashCode and equals.
     */
    public String id = "";
    public String name = "";
    public String screenName = "";
    public String profileImageUrl = "";
    public String email = "";
    public String department = "";
    public String job_title = "";
    public String companyName = "";
    /** Domain of the user's own network. */
    public String userDomain = "";
    public int statusesCount;
    public int friendsCount;
    public int followersCount;
    public int favouritesCount;
    /** Already a member of the group being invited to. */
    public boolean isGroupMember;
    /** COMPANY, COMMUNITY, TEAM or VIRTUAL (no network yet). */
    private String defaultNetworkType = "";
    private boolean publicUser;
    private boolean teamUser;
    private boolean isAdmin;
    private boolean isBindWeChat;
    /**
     * Starts empty. constructJson and fromAddressBooks append to it rather than replace it, so
     * filling the same user twice repeats its numbers.
     */
    private ArrayList<String> mobiles = new ArrayList<String>();

    public User() {
    }

    /**
     * A null json leaves every field at its default.
     */
    public User(JSONObject json) throws WeiboException {
        // Delegates to the BaseType override below, so both paths share one parser.
        constructJson(json);
    }

    @Override
    protected void constructJson(JSONObject json) throws WeiboException {
        // Returning early keeps every field at its initial value: "" strings, 0 counts, false
        // flags and an empty mobiles list.
        if (json == null) {
            return;
        }
        id = json.optString("id");
        name = json.optString("name");
        screenName = json.optString("screen_name");
        profileImageUrl = json.optString("profile_image_url");
        email = json.optString("email");
        department = json.optString("department");
        job_title = json.optString("job_title");
        companyName = json.optString("companyName");
        // The server's "domain" key goes into userDomain, so Gson's stored copy keeps it under
        // "userDomain".
        userDomain = json.optString("domain");
        defaultNetworkType = json.optString("defaultNetworkType");
        statusesCount = json.optInt("statuses_count");
        friendsCount = json.optInt("friends_count");
        followersCount = json.optInt("followers_count");
        favouritesCount = json.optInt("favourites_count");
        publicUser = json.optBoolean("publicUser");
        teamUser = json.optBoolean("teamUser");
        isAdmin = json.optBoolean("isAdmin");
        isGroupMember = json.optBoolean("isGroupMember");
        isBindWeChat = json.optBoolean("isBindWeChat");
        JSONArray jsonMobiles = json.optJSONArray("mobiles");
        if (jsonMobiles != null) {
            for (int i = 0; i < jsonMobiles.length(); i++) {
                // Each entry is read with optString, so a number in the array is kept as its text.
                mobiles.add(jsonMobiles.optString(i));
            }
        }
    }

    /**
     * A null array gives an empty list.
     */
    public static List<User> constructUser(JSONArray list) throws WeiboException {
        List<User> users = new ArrayList<User>();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                // optJSONObject gives null for an entry that is not an object. That entry still
                // becomes a default user with id "", so the result has as many users as the array
                // has entries.
                users.add(new User(list.optJSONObject(i)));
            }
        }
        return users;
    }

    /**
     * responseCode is ignored; the result is that of the one-argument form.
     */
    public static List<User> constructUser(JSONArray list, int responseCode) throws WeiboException {
        return constructUser(list);
    }

    /**
     * Reads the "users" array of a paged user list ({users:[...], ...}).
     */
    public static List<User> constructUser(String json) throws WeiboException {
        try {
            // A reply without a "users" array gives an empty list. Text that does not parse throws
            // a WeiboException whose message ends with the raw reply.
            return constructUser(NBSJSONObjectInstrumentation.init(json).optJSONArray("users"));
        } catch (JSONException je) {
            throw new WeiboException(je.getMessage() + ":" + json, je);
        }
    }

    /**
     * The cursor must have a "json" column written by toJson.
     */
    public static User fromCursor(Cursor cursor) {
        return fromJson(cursor.getString(cursor.getColumnIndex("json")));
    }

    public static User fromJson(String json) {
        Gson gson = new Gson();
        return NBSGsonInstrumentation.fromJson(gson, json, User.class);
    }

    /**
     * Colleagues of the address book as users (the address book's userId becomes the id).
     */
    public static List<User> fromAddressBooks(List<AddressBook> addressBooks) {
        // Sized to the input, since the method makes exactly one user per entry.
        List<User> users = new ArrayList<User>(addressBooks.size());
        for (AddressBook addressBook : addressBooks) {
            User user = new User();
            user.id = addressBook.userid;
            user.name = addressBook.name;
            // The address book gives one name, so it fills both name and screenName.
            user.screenName = addressBook.name;
            user.department = addressBook.department;
            user.job_title = addressBook.jobTitle;
            user.email = addressBook.email;
            user.profileImageUrl = addressBook.ProfileImageURL;
            user.isGroupMember = addressBook.isGroupMember;
            if (addressBook.mobile_arry != null) {
                // addAll copies the numbers into this user's own list, so the address book array
                // is not shared.
                user.mobiles.addAll(Arrays.asList(addressBook.mobile_arry));
            }
            users.add(user);
        }
        return users;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getProfileImageURL() {
        return profileImageUrl;
    }

    public String getDepartment() {
        return department;
    }

    public String getJob_title() {
        return job_title;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getUserDomain() {
        return userDomain;
    }

    public String getDefaultNetworkType() {
        return defaultNetworkType;
    }

    public void setDefaultNetworkType(String defaultNetworkType) {
        this.defaultNetworkType = defaultNetworkType;
    }

    public int getStatusesCount() {
        return statusesCount;
    }

    public int getFriendsCount() {
        return friendsCount;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public int getFavouritesCount() {
        return favouritesCount;
    }

    /**
     * A user of a public (community) network.
     */
    public boolean isCommunityUser() {
        // Reads the "publicUser" flag set by constructJson or setPublicUser.
        return publicUser;
    }

    public void setPublicUser(boolean publicUser) {
        this.publicUser = publicUser;
    }

    public boolean getTeamUser() {
        return teamUser;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public boolean isBindWeChat() {
        return isBindWeChat;
    }

    public List<String> getMobiles() {
        // Returns the live list; a caller's changes alter this user.
        return mobiles;
    }

    @Override
    public int hashCode() {
        // Matches equals by using id alone, so sets and maps treat users with the same id as one
        // entry.
        return id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof User && id.equals(((User) obj).id);
    }
}
