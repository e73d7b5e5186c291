/*
 * Plain holder of a friend's user id, name and photo URL in public fields.
 */
package com.norlavex.client.domain;

import com.norlavex.client.data.BaseType;

import java.io.Serializable;

public class FriendUser extends BaseType implements Serializable {

	public String userId;

	public String friendName;

	public String photoUrl;

}
