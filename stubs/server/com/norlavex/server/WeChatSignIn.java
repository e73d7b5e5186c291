/*
 * Stand-in for WeChat's own sign-in service (the /sns/ calls that WeChatAPI makes to WeChat's host): the
 * WeChat accounts of the seed, the one-off codes WeChat's app hands to an app when its user allows the
 * sign-in, the access tokens they are traded for, and the account's profile. It shares the stand-in
 * server's port and store; WeChat answers errors with errcode and errmsg in a 200 body.
 */
package com.norlavex.server;

import static com.norlavex.server.Store.str;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class WeChatSignIn {

	/** What WeChat's app does when its user allows the sign-in: a new code for the account of that nickname. */
	public static synchronized String authorize(Store store, String nickname) {
		for (Map<String, Object> a : store.table("wechat_account").values()) {
			if (nickname.equals(str(a, "nickname"))) {
				Map<String, Object> c = store.add("wechat_code");
				c.put("code", UUID.randomUUID().toString());
				c.put("account", str(a, "id"));
				return str(c, "code");
			}
		}
		throw new IllegalArgumentException("no WeChat account " + nickname);
	}

	/** The account a code was given for, or null. */
	static Map<String, Object> accountOfCode(Store store, String code) {
		Map<String, Object> c = find(store, "wechat_code", "code", code);
		return c == null ? null : store.table("wechat_account").get(str(c, "account"));
	}

	static Object answer(Store store, Request r) {
		if (r.fullPath.equals("/sns/oauth2/access_token")) {
			Map<String, Object> c = find(store, "wechat_code", "code", r.param("code"));
			if (c == null || c.containsKey("used")) {
				return error(40029, "invalid code");
			}
			c.put("used", Boolean.TRUE);
			Map<String, Object> a = store.table("wechat_account").get(str(c, "account"));
			Map<String, Object> t = store.add("wechat_token");
			t.put("access_token", UUID.randomUUID().toString());
			t.put("account", str(a, "id"));
			Map<String, Object> j = new LinkedHashMap<String, Object>();
			j.put("access_token", str(t, "access_token"));
			j.put("expires_in", 7200);
			j.put("refresh_token", UUID.randomUUID().toString());
			j.put("openid", str(a, "openid"));
			j.put("scope", "snsapi_userinfo");
			j.put("unionid", str(a, "unionid"));
			return j;
		}
		if (r.fullPath.equals("/sns/userinfo")) {
			Map<String, Object> t = find(store, "wechat_token", "access_token", r.param("access_token"));
			Map<String, Object> a = t == null ? null : store.table("wechat_account").get(str(t, "account"));
			if (a == null || !str(a, "openid").equals(r.param("openid"))) {
				return error(40001, "invalid credential");
			}
			Map<String, Object> j = new LinkedHashMap<String, Object>();
			for (String k : new String[] { "openid", "nickname", "province", "city", "country", "headimgurl", "unionid" }) {
				j.put(k, str(a, k));
			}
			j.put("sex", 0);
			return j;
		}
		return error(40066, "invalid url");
	}

	private static Map<String, Object> find(Store store, String table, String key, String value) {
		for (Map<String, Object> e : store.table(table).values()) {
			if (str(e, key).equals(value)) {
				return e;
			}
		}
		return null;
	}

	private static Map<String, Object> error(int code, String message) {
		Map<String, Object> j = new LinkedHashMap<String, Object>();
		j.put("errcode", code);
		j.put("errmsg", message);
		return j;
	}
}
