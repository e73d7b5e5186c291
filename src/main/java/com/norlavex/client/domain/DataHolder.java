package com.norlavex.client.domain;

import java.io.Serializable;

/**
 * One cell of the session member grid: a member (type 0) or the add (1) / remove (2) button,
 * which carry no user.
 */
public class DataHolder implements Serializable {

	private static final long serialVersionUID = 2893412367015392746L;

	public int type;

	public User user;
}
