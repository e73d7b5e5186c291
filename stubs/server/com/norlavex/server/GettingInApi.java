/*
 * Stand-in for the app's backend, the calls of one area. Getting in: register, password reset, third-party and WeChat login, company networks.
 */
package com.norlavex.server;

import static com.norlavex.server.Store.str;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

class GettingInApi extends Part {

	GettingInApi(Api api) {
		super(api);
	}

	@Override
	Object answer(Request r, Map<String, Object> me, Map<String, Object> net) throws ApiException {
		if ("/users/check_has_set_password.json".equals(r.path)) {
			return Api.one("hasRestPassword", Store.str(me, "password").length() > 0);
		}
		if ("/team/createGroup.json".equals(r.path)) {
			return createCircle(r, me);
		}
		return null;
	}

	/** A new network ("circle") of the type asked, its creator its first member; names are unique. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> createCircle(Request r, Map<String, Object> me) throws ApiException {
		String name = r.param("teamName", "");
		for (Map<String, Object> n : store.networks.values()) {
			if (name.equals(str(n, "name"))) {
				throw new ApiException(403, 21802, "name_taken", "a network named " + name + " exists");
			}
		}
		Map<String, Object> n = new LinkedHashMap<String, Object>();
		n.put("id", store.nextId());
		n.put("name", name);
		n.put("sub_domain_name", "t" + str(n, "id"));
		n.put("type", r.param("type", "TEAM"));
		n.put("logo_url", "");
		n.put("created", Long.valueOf(System.currentTimeMillis()));
		n.put("creator", str(me, "id"));
		store.networks.put(str(n, "id"), n);
		((Set<String>) me.get("networks")).add(str(n, "id"));
		return api.networkCircle(n, me);
	}
}
