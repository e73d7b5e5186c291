/*
 * Stand-in for the app's backend, the calls of one area. People: contacts, profiles, invites, groups, the company page.
 */
package com.norlavex.server;

import static com.norlavex.server.Store.str;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class PeopleApi extends Part {

	PeopleApi(Api api) {
		super(api);
	}

	@Override
	@SuppressWarnings("unchecked")
	Object answer(Request r, Map<String, Object> me, Map<String, Object> net) throws ApiException {
		if ("/statuses/friends.json".equals(r.path)) {
			// the users that user_id follows, from the offset cursor on
			Map<String, Object> u = store.users.get(r.param("user_id", str(me, "id")));
			List<Object> users = new ArrayList<Object>();
			int skip = (int) r.longParam("cursor", 0);
			for (String id : u == null ? Collections.<String> emptySet() : (Set<String>) u.get("follows")) {
				if (skip-- <= 0 && users.size() < r.longParam("count", Api.PAGE)) {
					users.add(api.user(store.users.get(id)));
				}
			}
			return Api.one("users", users);
		}
		if (r.path.matches("/addressbook/\\d+\\.json")) {
			// the address book entry of a user, by the user's id
			Map<String, Object> u = store.users.get(r.path.replaceAll("\\D", ""));
			if (u == null) {
				throw new ApiException(404, 40008, "user_not_found", "no such user");
			}
			Map<String, Object> ab = new LinkedHashMap<String, Object>();
			ab.put("id", str(u, "id"));
			ab.put("userId", str(u, "id"));
			ab.put("name", str(u, "name"));
			ab.put("department", str(u, "department"));
			ab.put("jobTitle", str(u, "job_title"));
			ab.put("headUrl", api.user(u).get("profile_image_url"));
			ab.put("mobiles", api.user(u).get("mobiles"));
			ab.put("emails", Collections.singletonList(str(u, "email")));
			ab.put("phones", new ArrayList<String>());
			return Api.one("addressbook", ab);
		}
		if ("/group/joined.json".equals(r.path)) {
			return joinedGroups(me, net);
		}
		return null;
	}

	/** The groups of the network the user is a member of (id, name). */
	private List<Object> joinedGroups(Map<String, Object> me, Map<String, Object> net) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> g : store.table("group").values()) {
			if (str(g, "network").equals(str(net, "id")) && ((Collection<?>) g.get("members")).contains(str(me, "id"))) {
				Map<String, Object> j = Api.one("id", str(g, "id"));
				j.put("name", str(g, "name"));
				out.add(j);
			}
		}
		return out;
	}
}
