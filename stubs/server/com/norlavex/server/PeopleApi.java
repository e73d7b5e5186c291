/*
 * Stand-in for the app's backend, the calls of one area. People: contacts, profiles, invites, groups, the company page.
 */
package com.norlavex.server;

import static com.norlavex.server.Store.str;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class PeopleApi extends Part {

	PeopleApi(Api api) {
		super(api);
	}

	@Override
	Object answer(Request r, Map<String, Object> me, Map<String, Object> net) throws ApiException {
		switch (r.path) {
		case "/addressbook/recently_contact_simple.json":
			return page(r, recentContacts(me, net), me);
		case "/addressbook/member_list_filtteam.json":
			return members(r, me, net);
		case "/addressbook/favorite_list_simple.json":
			return addressBookList(r, favorites(me, net), me);
		case "/addressbook/search_simple.json":
			return addressBookList(r, search(r.param("q", ""), net), me);
		case "/addressbook/favorite.json":
			favorites(me).add(member(r.param("addressBookId"), net).get("id").toString());
			return Api.ok();
		case "/addressbook/unfavorite.json":
			favorites(me).remove(member(r.param("addressBookId"), net).get("id").toString());
			return Api.ok();
		case "/friendships/exists.json":
			return Api.one("friends", follows(store.users.get(r.param("user_a", ""))).contains(r.param("user_b")));
		case "/friendships/create.json":
			follows(me).add(member(r.param("user_id"), net).get("id").toString());
			return api.user(store.users.get(r.param("user_id")));
		case "/friendships/destroy.json":
			follows(me).remove(member(r.param("user_id"), net).get("id").toString());
			return api.user(store.users.get(r.param("user_id")));
		case "/team/inviteshortlink.json":
			return inviteLink(inviteTo(r.param("networkId"), me), me);
		case "/team/invite.json":
			return invite(inviteTo(r.param("teamId"), me), me, r.param("teamMembers", ""));
		default:
			if (r.path.matches("/addressbook/\\d+\\.json")) {
				return Api.one("addressbook", addressBook(member(r.path.replaceAll("\\D", ""), net), me, ""));
			}
			return null;
		}
	}

	// ---- address book ----

	/** A member of the network, by user id (an address book entry has its user's id). */
	@SuppressWarnings("unchecked")
	Map<String, Object> member(String id, Map<String, Object> net) throws ApiException {
		Map<String, Object> u = id == null ? null : store.users.get(id);
		if (u == null || !((Set<String>) u.get("networks")).contains(str(net, "id"))) {
			throw new ApiException(404, 40008, "user_not_found", "no such user in this network");
		}
		return u;
	}

	@SuppressWarnings("unchecked")
	List<Map<String, Object>> membersOf(Map<String, Object> net) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : store.users.values()) {
			if (((Set<String>) u.get("networks")).contains(str(net, "id"))) {
				list.add(u);
			}
		}
		return list;
	}

	/** AddressBook; isGroupMember tells whether the user is in the group of that id. */
	Map<String, Object> addressBook(Map<String, Object> u, Map<String, Object> me, String groupId) {
		Map<String, Object> group = store.table("group").get(groupId);
		Map<String, Object> j = new LinkedHashMap<String, Object>();
		j.put("id", str(u, "id"));
		j.put("userId", str(u, "id"));
		j.put("department", str(u, "department"));
		j.put("name", str(u, "name"));
		j.put("jobTitle", str(u, "job_title"));
		j.put("headUrl", str(u, "profile_image_url"));
		j.put("collect", favorites(me).contains(str(u, "id")));
		j.put("isGroupMember", group != null && members(group).contains(str(u, "id")));
		j.put("mobiles", str(u, "phone").length() > 0 ? Collections.singletonList(str(u, "phone")) : new ArrayList<String>());
		j.put("emails", str(u, "email").length() > 0 ? Collections.singletonList(str(u, "email")) : new ArrayList<String>());
		j.put("phones", new ArrayList<String>());
		return j;
	}

	/** The people the user shares message threads with, latest first. */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> recentContacts(Map<String, Object> me, Map<String, Object> net) {
		List<Map<String, Object>> threads = new ArrayList<Map<String, Object>>(store.threads.values());
		Collections.sort(threads, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.valueOf(Store.lng(b, "updated")).compareTo(Long.valueOf(Store.lng(a, "updated")));
			}
		});
		Set<String> ids = new LinkedHashSet<String>();
		for (Map<String, Object> t : threads) {
			List<String> people = (List<String>) t.get("participants");
			if (str(t, "network").equals(str(net, "id")) && people.contains(str(me, "id"))) {
				ids.addAll(people);
			}
		}
		ids.remove(str(me, "id"));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String id : ids) {
			list.add(store.users.get(id));
		}
		return list;
	}

	private List<Map<String, Object>> favorites(Map<String, Object> me, Map<String, Object> net) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : membersOf(net)) {
			if (favorites(me).contains(str(u, "id"))) {
				list.add(u);
			}
		}
		return list;
	}

	/** Members whose name, e-mail or phone holds the text (any case). */
	List<Map<String, Object>> search(String q, Map<String, Object> net) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String text = q.trim().toLowerCase();
		for (Map<String, Object> u : membersOf(net)) {
			if (text.length() > 0 && (str(u, "name").toLowerCase().contains(text)
					|| str(u, "email").toLowerCase().contains(text) || str(u, "phone").contains(text))) {
				list.add(u);
			}
		}
		return list;
	}

	/** {start (the next start), sumCount, list}, from start on. */
	private Map<String, Object> members(Request r, Map<String, Object> me, Map<String, Object> net) {
		List<Map<String, Object>> all = membersOf(net);
		int start = (int) r.longParam("start", 0);
		int count = (int) r.longParam("count", Api.PAGE);
		List<Object> list = new ArrayList<Object>();
		for (int i = start; i < all.size() && list.size() < count; i++) {
			list.add(addressBook(all.get(i), me, r.param("groupId", "")));
		}
		Map<String, Object> j = new LinkedHashMap<String, Object>();
		j.put("start", start + list.size());
		j.put("sumCount", all.size());
		j.put("list", list);
		return j;
	}

	/** {sumCount, list}, a page of page and count. */
	private Map<String, Object> addressBookList(Request r, List<Map<String, Object>> all, Map<String, Object> me) {
		Map<String, Object> j = new LinkedHashMap<String, Object>();
		j.put("sumCount", all.size());
		j.put("list", page(r, all, me));
		return j;
	}

	private List<Object> page(Request r, List<Map<String, Object>> all, Map<String, Object> me) {
		int count = (int) r.longParam("count", Api.PAGE);
		int skip = (int) (Math.max(1, r.longParam("page", 1)) - 1) * count;
		List<Object> list = new ArrayList<Object>();
		for (int i = skip; i < all.size() && list.size() < count; i++) {
			list.add(addressBook(all.get(i), me, ""));
		}
		return list;
	}

	// ---- invites ----

	/** A network of the user's that the user may invite to (admins and its creator may). */
	private Map<String, Object> inviteTo(String networkId, Map<String, Object> me) throws ApiException {
		Map<String, Object> net = networkId == null ? null : store.networks.get(networkId);
		if (net == null || !store.networksOf(me).contains(net)) {
			throw new ApiException(404, 40007, "network_not_found", "no network " + networkId);
		}
		if (!Store.bool(me, "admin") && !str(net, "creator").equals(str(me, "id"))) {
			throw new ApiException(403, 40301, "forbidden", "only admins and the creator may invite to this network");
		}
		return net;
	}

	/** The user's link into the network (one a user and network), as plain text. */
	private String inviteLink(Map<String, Object> net, Map<String, Object> me) {
		Map<String, Object> link = null;
		for (Map<String, Object> l : store.table("invite_link").values()) {
			if (str(l, "network").equals(str(net, "id")) && str(l, "inviter").equals(str(me, "id"))) {
				link = l;
			}
		}
		if (link == null) {
			link = store.add("invite_link");
			link.put("network", str(net, "id"));
			link.put("inviter", str(me, "id"));
		}
		return "http://" + StandInServer.HOST + "/invite/" + str(link, "id");
	}

	/** Records an invite for each phone number or e-mail address; {success, data:[{mobile, status}]}. */
	private Map<String, Object> invite(Map<String, Object> net, Map<String, Object> me, String teamMembers)
			throws ApiException {
		List<Object> data = new ArrayList<Object>();
		for (String member : teamMembers.split(",")) {
			String account = member.trim();
			if (!account.matches("\\d{11}|[^@\\s]+@[^@\\s]+")) {
				throw new ApiException(400, 40000, "invalid_member", "not a phone number or e-mail: " + account);
			}
			Map<String, Object> u = store.userByAccount(account);
			boolean joined = u != null && store.networksOf(u).contains(net);
			if (!joined) {
				Map<String, Object> i = store.add("invite");
				i.put("network", str(net, "id"));
				i.put("inviter", str(me, "id"));
				i.put("member", account);
				i.put("created", Long.valueOf(System.currentTimeMillis()));
			}
			Map<String, Object> j = new LinkedHashMap<String, Object>();
			j.put("mobile", account);
			j.put("status", joined ? "joined" : "invited");
			data.add(j);
		}
		Map<String, Object> j = Api.ok();
		j.put("data", data);
		return j;
	}

	// ---- people's own sets ----

	@SuppressWarnings("unchecked")
	static Set<String> follows(Map<String, Object> u) throws ApiException {
		if (u == null) {
			throw new ApiException(404, 40008, "user_not_found", "no such user");
		}
		return (Set<String>) u.get("follows");
	}

	/** The address book entries the user marked as favourites. */
	@SuppressWarnings("unchecked")
	static Set<String> favorites(Map<String, Object> me) {
		Set<String> s = (Set<String>) me.get("contact_favorites");
		if (s == null) {
			s = new LinkedHashSet<String>();
			me.put("contact_favorites", s);
		}
		return s;
	}

	@SuppressWarnings("unchecked")
	static List<String> members(Map<String, Object> group) {
		return (List<String>) group.get("members");
	}
}
