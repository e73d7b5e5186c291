/*
 * Holds one group entry read from a server JSON object, and turns JSON array text into a list of
 * such entries. The JSON constructor passes the object to constructJson, which copies each key
 * into a field. getGroupInfoList parses the array text, builds one GroupInfo per element, and
 * wraps parse errors in WeiboException with the raw text appended. checkIfCanJoin and
 * ifHasAddedInto answer from subType and the allow-into flag. The other members are plain
 * accessors.
 */
package com.norlavex.client.domain;

import com.norlavex.client.data.BaseType;
import com.norlavex.client.network.exception.WeiboException;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组实体类
 *
 */
public class GroupInfo extends BaseType implements Serializable {

	private static final long serialVersionUID = 4097650635691758942L;

	// 他的ID
	private String id;

	// 他的名称
	private String name;

	// 他的图标
	private String imageUrl;

	private String subDomainName;				//子域名
	
	private String subType;
	
	private String logoUrl;

	private String type;

	private String inviter;

	private String inviterId;

	private boolean isAllowInto;

	private String code;

	private String inviterPhoto;

	private String inviteTime;

	/**
	 * Leaves every field null until the setters are called.
	 */
	public GroupInfo() {
	}

	@SuppressWarnings("static-access")
	public GroupInfo(JSONObject json) throws WeiboException {
		constructJson(json);
	}

	@SuppressWarnings("static-access")
	protected void constructJson(JSONObject json) throws WeiboException {
		// A null object leaves all fields null; otherwise optString turns each missing key into an
		// empty string rather than null.
		if (json != null) {
			this.id = json.optString("id");
			name = json.optString("name");

			// imageUrl is read from the key url, not from a key named imageUrl.
			imageUrl = json.optString("url");

			subDomainName = json.optString("sub_domain_name");
			
			subType = json.optString("subType");
			
			logoUrl = json.optString("logo_url");

			// 添加群组
			type = json.optString("type");
			inviter = json.optString("inviter");
			inviterId = json.optString("inviterId");
			// optInt gives 0 when the key isALLowInto is missing or not numeric, so only 1 (or the
			// text "1") sets the flag; 2 would give false.
			isAllowInto = json.optInt("isALLowInto") == 1 ? true : false;
			code = json.optString("code");
			inviterPhoto = json.optString("inviterPhoto");
			inviteTime = json.optString("inviteTime");
		}
	}

	/**
	 * Returns null for null input and an empty list for "[]".
	 */
	public static ArrayList<GroupInfo> getGroupInfoList(String result)
			throws WeiboException {

		if (result == null)
			return null;
		try {
			JSONArray array = NBSJSONArrayInstrumentation.init(result);
			int size = array.length();
			ArrayList<GroupInfo> list = new ArrayList<GroupInfo>();
			for (int i = 0; i < size; i++) {
				// optJSONObject gives null for an element that is not an object; the GroupInfo
				// built from it keeps all fields null and is still added, so the list size equals
				// the array length.
				JSONObject json = array.optJSONObject(i);
				GroupInfo group = new GroupInfo(json);

				if (group != null) {
					list.add(group);
				}
			}

			return list;
		} catch (JSONException e) {
			// Malformed text becomes a WeiboException whose message ends with a colon and the full
			// input.
			throw new WeiboException(e.getMessage() + ":" + result, e);
		}
	}

	public boolean checkIfCanJoin() {
		// Compared case-sensitively, so "team" or a null subType gives false.
		if ("TEAM".equals(subType)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the same flag as isAllowInto().
	 */
	public boolean ifHasAddedInto() {
		return isAllowInto;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getSubDomainName() {
		return subDomainName;
	}

	public void setSubDomainName(String subDomainName) {
		this.subDomainName = subDomainName;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getInviter() {
		return inviter;
	}

	public void setInviter(String inviter) {
		this.inviter = inviter;
	}

	public String getInviterId() {
		return inviterId;
	}

	public void setInviterId(String inviterId) {
		this.inviterId = inviterId;
	}

	public boolean isAllowInto() {
		return isAllowInto;
	}

	public void setAllowInto(boolean isAllowInto) {
		this.isAllowInto = isAllowInto;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getInviterPhoto() {
		return inviterPhoto;
	}

	public void setInviterPhoto(String inviterPhoto) {
		this.inviterPhoto = inviterPhoto;
	}

	public String getInviteTime() {
		return inviteTime;
	}

	public void setInviteTime(String inviteTime) {
		this.inviteTime = inviteTime;
	}

}
