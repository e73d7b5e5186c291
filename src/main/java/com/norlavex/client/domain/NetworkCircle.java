/*
 * Holds one circle (network) the user can see, filled either by constructJson from an org.json
 * object or by Gson from a JSON string or a cursor's "json" column. Gson sets fields straight from
 * their names and skips the date and admin-list handling that constructJson does. Two circles are
 * equal when their ids are equal, so lists and hash sets treat same-id circles as one. The static
 * CACHE is shared by every instance: addNetworks stores a list under ALL and getNetworks reads
 * back by key. ComparatorNetworkCircle sorts circles by message_count.
 */
package com.norlavex.client.domain;

import android.database.Cursor;

import com.google.gson.Gson;
import com.norlavex.client.data.BaseType;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.util.Utils;
import com.norlavex.client.util.VerifyTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkCircle extends BaseType implements Serializable {

	// 已是成员
	public static final int APPLY_JOIN_ALREADY = 0;
	// 正在认证中
	public static final int APPLY_BE_VERIFYING = 1;
	// 可以加入
	public static final int APPLY_CAN_JOIN = 2;
	// 不可以加入
	public static final int APPLY_CAN_NOT_JOIN = 3;
	// 未加入未退出
	public static final int APPLY_NO_JOIN_NO_QUIT = 4;

	public static final String COMPANY = "COMPANY";

	public static final String COMMUNITY = "COMMUNITY";

	public static final String TEAM = "TEAM";

	/**
	 * 全部网络
	 */
	public static final String ALL = "ALL";

	/**
	 * Sorts by message_count from high to low: with counts 3 and 7, compare(circle3, circle7)
	 * returns 1, so the circle with 7 comes first.
	 */
	public static class ComparatorNetworkCircle implements Comparator<NetworkCircle> {

		@Override
		public int compare(NetworkCircle nc1, NetworkCircle nc2) {
			return nc2.message_count > nc1.message_count ? 1 : (nc2.message_count < nc1.message_count ? -1 : 0);
		}

	}

	private String id;// id
	private String name;// 圈子名称
	private String logo_url;// 图片
	private int apply_status;

	private String createTime;

	private int participantsNumber;

	private int friendUserNumber;

	private String type;
	private String userType;
	private List<FriendUser> friendUsers;
	private String sub_domain_name;
	private boolean invitePermission = false;

	public int message_count = 0;

	/**
	 * A plain static HashMap shared by all callers. getNetworks returns null for a key that was
	 * never stored.
	 */
	public static final Map<String, List<NetworkCircle>> CACHE = new HashMap<String, List<NetworkCircle>>();

	private List<String> adminUsersName;

	public List<String> getAdminUsersName() {
		return adminUsersName;
	}

	public void setAdminUsersName(List<String> adminUsersName) {
		this.adminUsersName = adminUsersName;
	}

	public NetworkCircle() {

	}

	/**
	 * A parse failure becomes a WeiboException whose message ends with the raw input text.
	 */
	public NetworkCircle(String jsonString) throws WeiboException {
		JSONObject json;
		try {
			json = new JSONObject(jsonString);
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage() + ":" + jsonString, e);
		}
		constructJson(json);
	}

	public NetworkCircle(JSONObject json) throws WeiboException {
		constructJson(json);
	}

	/**
	 * Builds 20 sample circles; the capacity of 10 is only the list's starting size. Even i gets
	 * COMPANY and odd i gets COMMUNITY. apply_status goes by i: 0 and 9 to 19 get
	 * APPLY_CAN_NOT_JOIN, 1 to 2 get ALREADY, 3 to 5 get VERIFYING and 6 to 8 get CAN_JOIN. Circle
	 * i holds i+1 friend users while friendUserNumber is set to i. Every sample has id "123", so
	 * equals treats them all as one circle.
	 */
	public static List<NetworkCircle> coustructDefaultDatas() {
		List<NetworkCircle> networks = new ArrayList<NetworkCircle>(10);
		for (int i = 0; i < 20; i++) {
			NetworkCircle circle = new NetworkCircle();
			circle.setId("123");
			circle.setName("来盘炉石");
			circle.setLogo_url("http://photo.example/space/c/photo/load?id=54a53d129cba0c8370000002&spec=80&type=group");
			if (i % 2 == 0) {
				circle.setType(NetworkCircle.COMPANY);
			} else {
				circle.setType(NetworkCircle.COMMUNITY);
			}
			circle.setUserType("ADMIN");
			circle.setSub_domain_name("sample.example");
			if (i > 0 && i < 3)
				circle.setApply_status(APPLY_JOIN_ALREADY);
			else if (i >= 3 && i < 6)
				circle.setApply_status(APPLY_BE_VERIFYING);
			else if (i >= 6 && i < 9)
				circle.setApply_status(APPLY_CAN_JOIN);
			else
				circle.setApply_status(APPLY_CAN_NOT_JOIN);
			circle.setCreateTime("炉石元年1月1日");
			circle.setParticipantsNumber(5);
			circle.setFriendUserNumber(i);
			List<FriendUser> users = new ArrayList<FriendUser>();
			for (int j = 0; j <= i; j++) {
				FriendUser user = new FriendUser();
				user.userId = "";
				user.friendName = "炉石";
				user.photoUrl = "http://photo.example/space/c/photo/load?id=54a53d129cba0c8370000002&spec=80&type=group";
				users.add(user);
			}
			circle.setFriendUsers(users);
			networks.add(circle);
		}
		return networks;
	}

	/**
	 * opt* turns missing keys into "", 0 or false. createTime arrives as epoch milliseconds and is
	 * stored as Utils.getRelativeDateV2 text, so a missing value becomes the text for Date(0). The
	 * server key for invitePermission is "invitePermiss".
	 */
	protected void constructJson(JSONObject json) throws WeiboException {
		id = json.optString("id");
		name = json.optString("name");
		logo_url = json.optString("logo_url");
		type = json.optString("type");
		userType = json.optString("userType");
		sub_domain_name = json.optString("sub_domain_name");
		apply_status = json.optInt("apply_status");
		long time = json.optLong("createTime");
		createTime = Utils.getRelativeDateV2(new Date(time));
		participantsNumber = json.optInt("participantsNumber");
		friendUserNumber = json.optInt("friendUserNumber");
		invitePermission = json.optBoolean("invitePermiss");
		JSONArray jsonArray = json.optJSONArray("friendUsers");
		// When "friendUsers" is absent, friendUsers is not touched, which leaves it null on a
		// newly built instance.
		if (jsonArray != null) {
			friendUsers = new ArrayList<FriendUser>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.optJSONObject(i);
				FriendUser friendUser = new FriendUser();
				friendUser.userId = object.optString("userId");
				friendUser.friendName = object.optString("name");
				friendUser.photoUrl = object.optString("photoUrl");
				friendUsers.add(friendUser);
			}
		}

		// adminUsersName arrives as the text of a JSON array. The quotes are removed, then the
		// first and last characters (the brackets) are dropped, then the rest is split on commas.
		// For example ["a","b"] becomes [a,b], then "a,b", then the list [a, b]; [] gives an empty
		// list. Arrays.asList returns a fixed-size list.
		String adminsString = json.optString("adminUsersName");
		if (!VerifyTools.isEmpty(adminsString)) {
			adminsString = adminsString.replaceAll("\"", "");
			String s = adminsString.substring(1, adminsString.length() - 1);
			try {
				String[] admins = s.isEmpty() ? new String[0] : s.split(",");
				adminUsersName = Arrays.asList(admins);
			} catch (Exception e) {

			}
		}

	}

	/**
	 * A null array gives an empty list. Each element goes through the JSONObject constructor and
	 * so through constructJson.
	 */
	public static List<NetworkCircle> constructNetworks(JSONArray list) throws WeiboException {
		final int size;
		List<NetworkCircle> networks = new ArrayList<NetworkCircle>();

		if (list != null) {
			size = list.length();
			for (int i = 0; i < size; ++i) {
				networks.add(new NetworkCircle(list.optJSONObject(i)));
			}
		}

		return networks;
	}

	/**
	 * Gson matches JSON keys to field names such as logo_url and apply_status, so createTime keeps
	 * whatever string was stored.
	 */
	public static NetworkCircle fromJson(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, NetworkCircle.class);
	}

	public static NetworkCircle fromCursor(Cursor cursor) {
		Gson gson = new Gson();
		String json = cursor.getString(cursor.getColumnIndex("json"));
		return gson.fromJson(json, NetworkCircle.class);
	}

	/**
	 * Reads the same "json" column in the same way as fromCursor.
	 */
	public static NetworkCircle fromWeixinCursor(Cursor cursor) {
		Gson gson = new Gson();
		String json = cursor.getString(cursor.getColumnIndex("json"));
		return gson.fromJson(json, NetworkCircle.class);
	}

	/**
	 * Returns true only for circles whose type is TEAM.
	 */
	public boolean ifNeedShowTipsTop() {
		boolean isTeam = TEAM.equals(type);
		return isTeam;
	}

	/**
	 * 是否为创建者
	 * 
	 * @return 创建者为true
	 */
	public boolean isCreator() {

		// String.valueOf of an enum constant gives its name, so this compares userType against
		// "CREATOR".
		return userType != null && userType.equals(String.valueOf(CircleUserType.CREATOR));
	}

	/**
	 * 是否为管理员
	 * 
	 * @return 管理员为true
	 */
	public boolean isAdmin() {

		return userType != null && userType.equals(String.valueOf(CircleUserType.ADMIN));
	}

	/**
	 * 是否为成员
	 * 
	 * @return 成员为true
	 */
	public boolean isMember() {

		return userType != null && userType.equals(String.valueOf(CircleUserType.MEMBER));
	}

	/**
	 * The string given to each constant is ignored by the constructor, so only the constant names
	 * matter for the role checks.
	 */
	public static enum CircleUserType {
		CREATOR("CREATOR"), ADMIN("ADMIN"), MEMBER("MEMBER");

		CircleUserType(String type) {

		}
	}

	/**
	 * hashCode and equals use only id, so id must not be null before a circle is hashed or
	 * compared.
	 */
	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		return (o != null)
				&& ((this == o) || ((o instanceof NetworkCircle) && (((NetworkCircle) o).id.equals(id))));
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo_url() {
		return logo_url;
	}

	public void setLogo_url(String logo_url) {
		this.logo_url = logo_url;
	}

	public int getApply_status() {
		return apply_status;
	}

	public void setApply_status(int apply_status) {
		this.apply_status = apply_status;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getParticipantsNumber() {
		return participantsNumber;
	}

	public void setParticipantsNumber(int participantsNumber) {
		this.participantsNumber = participantsNumber;
	}

	public int getFriendUserNumber() {
		return friendUserNumber;
	}

	public void setFriendUserNumber(int friendUserNumber) {
		this.friendUserNumber = friendUserNumber;
	}

	public List<FriendUser> getFriendUsers() {
		return friendUsers;
	}

	public void setFriendUsers(List<FriendUser> friendUsers) {
		this.friendUsers = friendUsers;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getSub_domain_name() {
		return sub_domain_name;
	}

	public void setSub_domain_name(String sub_domain_name) {
		this.sub_domain_name = sub_domain_name;
	}

	/* 是否有邀请成员权限 */
	public void setInvitePermission(boolean invitePermission) {
		this.invitePermission = invitePermission;
	}

	/**
	 * Read side of setInvitePermission; it defaults to false when the JSON has no "invitePermiss".
	 */
	public boolean getInvitePermisson() {
		return this.invitePermission;
	}

	public static List<NetworkCircle> getNetworks(String key) {
		return CACHE.get(key);
	}

	/**
	 * Overwrites the ALL entry with this list reference; other keys are never written here.
	 */
	public static void addNetworks(List<NetworkCircle> networks) {

		CACHE.put(ALL, networks);
	}
}
