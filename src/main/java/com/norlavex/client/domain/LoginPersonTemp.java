/*
 * Plain holder of a person's id, name and profile strings.
 */
package com.norlavex.client.domain;

public class LoginPersonTemp {
	public String id;
	public String name;
	public String profile;
}
