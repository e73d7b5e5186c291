/*
 * Stand-in for the app's backend, the calls of one area. People: contacts, profiles, invites, groups, the company page.
 */
package com.norlavex.server;

import static com.norlavex.server.Store.str;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

class PeopleApi extends Part {

	PeopleApi(Api api) {
		super(api);
	}

	/** The seed's groups (group.N: network, creator, members, need_audit, can_apply, statuses) and WeChat communities. */
	@Override
	void seed(Properties p, long now) {
		for (String n : Store.indexes(p, "group")) {
			String k = "group." + n + ".";
			Map<String, Object> g = addGroup(p.getProperty(k + "name"), seededUser(p, k + "creator"),
					store.networks.get(store.seeded("network", p.getProperty(k + "network"))),
					Boolean.parseBoolean(p.getProperty(k + "need_audit")), Boolean.parseBoolean(p.getProperty(k + "can_apply")),
					Store.ago(p, k, now));
			for (String m : p.getProperty(k + "members", "").split(",")) {
				String id = store.seeded("user", m.trim());
				if (id != null && !members(g).contains(id)) {
					members(g).add(id);
				}
			}
			for (String st : p.getProperty(k + "statuses", "").split(",")) {
				Map<String, Object> s = store.statuses.get(store.seeded("status", st.trim()));
				if (s != null) {
					s.put("group_id", str(g, "id"));
					s.put("group_name", str(g, "name"));
				}
			}
		}
		seedCommunities(p, now);
	}

	/**
	 * The seed's WeChat communities (community.N: the network that is the community, the company it belongs to, its
	 * members and creator), each with a status (status_user, status) that another member commented on (comment_user,
	 * comment).
	 */
	@SuppressWarnings("unchecked")
	private void seedCommunities(Properties p, long now) {
		for (String n : Store.indexes(p, "community")) {
			String k = "community." + n + ".";
			Map<String, Object> community = store.networks.get(store.seeded("network", p.getProperty(k + "network")));
			community.put("wechat_of", store.seeded("network", p.getProperty(k + "company")));
			community.put("creator", str(seededUser(p, k + "creator"), "id"));
			for (String m : p.getProperty(k + "members", "").split(",")) {
				((Set<String>) store.users.get(store.seeded("user", m.trim())).get("networks")).add(str(community, "id"));
			}
			Map<String, Object> s = store.addStatus(seededUser(p, k + "status_user"), str(community, "id"),
					p.getProperty(k + "status"), Store.ago(p, k, now));
			store.addComment(s, seededUser(p, k + "comment_user"), p.getProperty(k + "comment"), Store.ago(p, k, now));
		}
	}

	private Map<String, Object> seededUser(Properties p, String key) {
		return store.users.get(store.seeded("user", p.getProperty(key)));
	}

	@Override
	Object answer(Request r, Map<String, Object> me, Map<String, Object> net) throws ApiException {
		switch (r.path) {
		case "/addressbook/recently_contact_simple.json":
			return page(r, recentContacts(me, net), me);
		case "/addressbook/member_list_filtteam.json":
			return members(r.param("start", null), r, me, net);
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
		case "/statuses/friends.json":
			return Api.one("users", users(r, follows(userOf(r, me))));
		case "/statuses/followers.json":
			return Api.one("users", users(r, followers(store, userOf(r, me))));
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
		case "/team/userId_invite.json":
			return inviteToCommunity(r, me);
		case "/group/v5/create.json":
			return createGroup(r, me, net);
		case "/group/v5/list.json":
			return groupPage(r, groupsToJoin(me, net), me);
		case "/group/searchGroup.json":
			return Api.one("result", groupPage(r, searchGroups(r.param("criteria", ""), groupsToJoin(me, net)), me));
		case "/group/joined.json":
		case "/group/groupListTop.json":
			return groupPage(r, joinedGroups(me, net), me);
		case "/group/v5/hasjoinedlist.json":
			return Api.one("grouplist", groupPage(r, joinedGroups(me, net), me));
		case "/group/detail.json":
			return group(findGroup(store, r.param("group_id"), net), me);
		case "/group/v5/apply.json":
			return apply(findGroup(store, r.param("group_id"), net), me);
		case "/group/v5/invite.json":
			return invite(r, adminOf(r.param("group_id"), me, net), net);
		case "/group/invitePermiss.json":
			return Api.one("invitePermiss", admins(findGroup(store, r.param("group_id"), net)).contains(str(me, "id")));
		case "/group/members.json":
			return Api.one("users", groupMembers(r, findGroup(store, r.param("group_id"), net)));
		case "/group/searchMemberByName.json":
			return searchMembers(findGroup(store, r.param("groupId"), net), r.param("criteria", ""));
		case "/group/upload_image.json":
			return uploadLogo(r);
		case "/group/update.json":
			return updateGroup(r, adminOf(r.param("group_id"), me, net), me, net);
		case "/group/setTop.json":
			setTop(findGroup(store, r.param("group_id"), net), me, "true".equals(r.param("isTop")));
			return Api.ok();
		case "/group/remove_member.json":
			return removeMember(findGroup(store, r.param("group_id"), net), me, r.param("user_id", ""));
		case "/network/mywechat_network.json":
			return weChatCommunities(r.param("companyId", ""), me);
		case "/network/wechatstaff.json":
			return communityMembers(r, me);
		case "/network/staffprofile.json":
			return Api.one("addressbook", addressBook(member(r.param("userId"), net), me, ""));
		default:
			if (r.path.matches("/addressbook/\\d+\\.json")) {
				return Api.one("addressbook", addressBook(member(r.path.replaceAll("\\D", ""), net), me, ""));
			}
			return null;
		}
	}

	/** The user of user_id, the caller when none is named. */
	private Map<String, Object> userOf(Request r, Map<String, Object> me) throws ApiException {
		Map<String, Object> u = store.users.get(r.param("user_id", str(me, "id")));
		if (u == null) {
			throw new ApiException(404, 40008, "user_not_found", "no such user");
		}
		return u;
	}

	/** The users of those ids, from the offset cursor on. */
	private List<Object> users(Request r, Set<String> ids) {
		List<Object> users = new ArrayList<Object>();
		int skip = (int) r.longParam("cursor", 0);
		for (String id : ids) {
			if (skip-- <= 0 && users.size() < r.longParam("count", Api.PAGE)) {
				users.add(api.user(store.users.get(id)));
			}
		}
		return users;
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
		j.put("headUrl", api.user(u).get("profile_image_url"));
		j.put("collect", favorites(me).contains(str(u, "id")));
		j.put("isGroupMember", group != null && members(group).contains(str(u, "id")));
		j.put("mobiles", api.user(u).get("mobiles"));
		j.put("emails", str(u, "email").length() > 0 ? Collections.singletonList(str(u, "email")) : new ArrayList<String>());
		j.put("phones", new ArrayList<String>());
		return j;
	}

	/** The people the user shares message threads with, latest first. */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> recentContacts(Map<String, Object> me, Map<String, Object> net) {
		List<Map<String, Object>> threads = new ArrayList<Map<String, Object>>(store.threads.values());
		Collections.sort(threads, Store.newestFirst("updated"));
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
	private Map<String, Object> members(String from, Request r, Map<String, Object> me, Map<String, Object> net) {
		List<Map<String, Object>> all = membersOf(net);
		int start = from == null ? 0 : Integer.parseInt(from.trim());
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

	/** Address book entries of the page asked by page (1 first) and count. */
	private List<Object> page(Request r, List<Map<String, Object>> all, Map<String, Object> me) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> u : page(r, all)) {
			list.add(addressBook(u, me, ""));
		}
		return list;
	}

	static List<Map<String, Object>> page(Request r, List<Map<String, Object>> all) {
		int count = (int) r.longParam("count", Api.PAGE);
		int skip = (int) Math.min(all.size(), (Math.max(1, r.longParam("page", 1)) - 1) * count);
		return all.subList(skip, Math.min(all.size(), skip + count));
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
				// with the invitations to networks (GettingInApi): a user of that account finds it among them
				Map<String, Object> i = store.add("invite");
				i.put("user", str(u, "id"));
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

	// ---- groups ("tribes") ----

	/** A group of the network; 404 when there is none. */
	static Map<String, Object> findGroup(Store store, String id, Map<String, Object> net) throws ApiException {
		Map<String, Object> g = id == null ? null : store.table("group").get(id);
		if (g == null || !str(g, "network").equals(str(net, "id"))) {
			throw new ApiException(404, 40400, "group_not_found", "no such group");
		}
		return g;
	}

	private Map<String, Object> adminOf(String id, Map<String, Object> me, Map<String, Object> net) throws ApiException {
		Map<String, Object> g = findGroup(store, id, net);
		if (!admins(g).contains(str(me, "id"))) {
			throw new ApiException(403, 40301, "not_admin", "only the group's admins may do this");
		}
		return g;
	}

	/** Group names are unique in a network; 403 with code 403 when taken, as the app reads it. */
	private String groupName(String name, Map<String, Object> net, Map<String, Object> except) throws ApiException {
		if (name.trim().length() == 0) {
			throw new ApiException(400, 40000, "invalid_name", "the group needs a name");
		}
		for (Map<String, Object> g : store.table("group").values()) {
			if (g != except && str(g, "network").equals(str(net, "id")) && name.trim().equals(str(g, "name"))) {
				throw new ApiException(403, 403, "name_taken", "a group named " + name + " exists");
			}
		}
		return name.trim();
	}

	Map<String, Object> addGroup(String name, Map<String, Object> creator, Map<String, Object> net, boolean needAudit,
			boolean canApply, long created) {
		Map<String, Object> g = store.add("group");
		g.put("network", str(net, "id"));
		g.put("name", name);
		g.put("description", "");
		g.put("logo", "");
		g.put("creator", str(creator, "id"));
		g.put("admins", new ArrayList<String>(Collections.singletonList(str(creator, "id"))));
		g.put("members", new ArrayList<String>(Collections.singletonList(str(creator, "id"))));
		g.put("applying", new ArrayList<String>());
		g.put("top", new LinkedHashSet<String>());
		g.put("need_audit", Boolean.valueOf(needAudit));
		g.put("can_apply", Boolean.valueOf(canApply));
		g.put("created", Long.valueOf(created));
		g.put("updated", Long.valueOf(created));
		return g;
	}

	private Map<String, Object> createGroup(Request r, Map<String, Object> me, Map<String, Object> net) throws ApiException {
		Map<String, Object> g = addGroup(groupName(r.param("group_name", ""), net, null), me, net,
				!"false".equals(r.param("isNeedAudit")), "true".equals(r.param("isCanApplyJoin")), System.currentTimeMillis());
		return group(g, me);
	}

	private List<Map<String, Object>> groupsOf(Map<String, Object> net) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> g : store.table("group").values()) {
			if (str(g, "network").equals(str(net, "id"))) {
				list.add(g);
			}
		}
		return list;
	}

	/** The user's groups, the ones the user put on top first. */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> joinedGroups(Map<String, Object> me, Map<String, Object> net) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> g : groupsOf(net)) {
			if (members(g).contains(str(me, "id"))) {
				list.add(((Set<String>) g.get("top")).contains(str(me, "id")) ? 0 : list.size(), g);
			}
		}
		return list;
	}

	/** The network's groups the user is not in. */
	private List<Map<String, Object>> groupsToJoin(Map<String, Object> me, Map<String, Object> net) {
		List<Map<String, Object>> list = groupsOf(net);
		list.removeAll(joinedGroups(me, net));
		return list;
	}

	private List<Map<String, Object>> searchGroups(String q, List<Map<String, Object>> groups) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> g : groups) {
			if (q.trim().length() > 0 && str(g, "name").toLowerCase().contains(q.trim().toLowerCase())) {
				list.add(g);
			}
		}
		return list;
	}

	private List<Object> groupPage(Request r, List<Map<String, Object>> all, Map<String, Object> me) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> g : page(r, all)) {
			list.add(group(g, me));
		}
		return list;
	}

	/** A join: straight in, or waiting for an admin when the group audits; refused when it takes no applications. */
	private Map<String, Object> apply(Map<String, Object> g, Map<String, Object> me) throws ApiException {
		String id = str(me, "id");
		if (!Store.bool(g, "can_apply")) {
			throw new ApiException(403, 40301, "invite_only", "this group takes members by invitation only");
		}
		if (!members(g).contains(id) && !applying(g).contains(id)) {
			(Store.bool(g, "need_audit") ? applying(g) : members(g)).add(id);
		}
		return Api.ok();
	}

	/** The admins add colleagues of the network straight in. */
	private Map<String, Object> invite(Request r, Map<String, Object> g, Map<String, Object> net) throws ApiException {
		for (String id : r.param("user_ids", "").split(",")) {
			String userId = str(member(id.trim(), net), "id");
			applying(g).remove(userId);
			if (!members(g).contains(userId)) {
				members(g).add(userId);
			}
		}
		return Api.ok();
	}

	/** The members whose name holds the text (any case). */
	private List<Object> searchMembers(Map<String, Object> g, String q) {
		List<Object> list = new ArrayList<Object>();
		for (String id : members(g)) {
			Map<String, Object> u = store.users.get(id);
			if (q.trim().length() > 0 && str(u, "name").toLowerCase().contains(q.trim().toLowerCase())) {
				list.add(api.user(u));
			}
		}
		return list;
	}

	/** Members from cursor (an offset), count of them. */
	private List<Object> groupMembers(Request r, Map<String, Object> g) {
		int start = (int) r.longParam("cursor", 0);
		int count = (int) r.longParam("count", Api.PAGE);
		List<Object> list = new ArrayList<Object>();
		for (int i = start; i < members(g).size() && list.size() < count; i++) {
			list.add(api.user(store.users.get(members(g).get(i))));
		}
		return list;
	}

	private Map<String, Object> uploadLogo(Request r) throws ApiException {
		if (r.files.isEmpty()) {
			throw new ApiException(400, 40000, "no_image", "no image was sent");
		}
		// kept with the users' photos, where MeApi serves them
		Map<String, Object> f = store.add("photos");
		f.put("data", r.files.get(0).data);
		return Api.one("profile_image", str(f, "id"));
	}

	private Map<String, Object> updateGroup(Request r, Map<String, Object> g, Map<String, Object> me, Map<String, Object> net)
			throws ApiException {
		String logo = r.param("profile_image", null);
		if (logo != null && !store.table("photos").containsKey(logo)) {
			throw new ApiException(400, 40000, "no_such_image", "no uploaded image " + logo);
		}
		String name = r.param("group_name", null);
		if (name != null) {
			g.put("name", groupName(name, net, g));
			for (Map<String, Object> s : store.statuses.values()) {
				if (str(s, "group_id").equals(str(g, "id"))) {
					s.put("group_name", str(g, "name"));
				}
			}
		}
		g.put("logo", logo == null ? str(g, "logo") : logo);
		g.put("description", r.param("group_desc", str(g, "description")));
		g.put("updated", Long.valueOf(System.currentTimeMillis()));
		return group(g, me);
	}

	@SuppressWarnings("unchecked")
	private void setTop(Map<String, Object> g, Map<String, Object> me, boolean top) {
		Set<String> tops = (Set<String>) g.get("top");
		if (top) {
			tops.add(str(me, "id"));
		} else {
			tops.remove(str(me, "id"));
		}
	}

	/** A member leaves, or an admin takes someone out; the last admin's place goes to the next member. */
	private Map<String, Object> removeMember(Map<String, Object> g, Map<String, Object> me, String userId) throws ApiException {
		if (!userId.equals(str(me, "id")) && !admins(g).contains(str(me, "id"))) {
			throw new ApiException(403, 40301, "not_admin", "only the group's admins may remove others");
		}
		boolean wasMember = members(g).remove(userId);
		admins(g).remove(userId);
		if (admins(g).isEmpty() && !members(g).isEmpty()) {
			admins(g).add(members(g).get(0));
		}
		return Api.one("success", Boolean.valueOf(wasMember));
	}

	/** Group as the user sees it. */
	@SuppressWarnings("unchecked")
	Map<String, Object> group(Map<String, Object> g, Map<String, Object> me) {
		String myId = str(me, "id");
		int statuses = 0;
		Map<String, Object> latest = null;
		for (Map<String, Object> s : store.statuses.values()) {
			if (str(s, "group_id").equals(str(g, "id"))) {
				statuses++;
				latest = latest == null || Store.lng(s, "created") > Store.lng(latest, "created") ? s : latest;
			}
		}
		List<Object> admins = new ArrayList<Object>();
		for (String id : admins(g)) {
			admins.add(api.user(store.users.get(id)));
		}
		Map<String, Object> detail = new LinkedHashMap<String, Object>();
		detail.put("needAudit", g.get("need_audit"));
		detail.put("creator", api.user(store.users.get(str(g, "creator"))));
		detail.put("createTime", g.get("created"));
		detail.put("updateTime", g.get("updated"));
		detail.put("messageCount", statuses);
		detail.put("memberCount", members(g).size());
		detail.put("docmentCount", 0);
		detail.put("admins", admins);
		Map<String, Object> j = new LinkedHashMap<String, Object>();
		j.put("id", str(g, "id"));
		j.put("name", str(g, "name"));
		j.put("profile_image_url", str(g, "logo").length() == 0 ? "" : MeApi.photoUrl(str(g, "logo")));
		j.put("description", str(g, "description"));
		j.put("bulletin", "");
		j.put("type", "");
		j.put("latestMsgContent", str(latest, "text"));
		j.put("isTop", ((Set<String>) g.get("top")).contains(myId));
		j.put("isAdmin", admins(g).contains(myId));
		j.put("userStatus", members(g).contains(myId) ? 0 : applying(g).contains(myId) ? 1 : 2);
		j.put("applyJoin", g.get("can_apply"));
		j.put("needAudit", g.get("need_audit"));
		j.put("detail", detail);
		return j;
	}

	// ---- WeChat communities ("tribes") of a company ----

	/** The user's networks that are the WeChat communities of the company. */
	private List<Object> weChatCommunities(String companyId, Map<String, Object> me) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> n : store.networksOf(me)) {
			if (companyId.equals(str(n, "wechat_of"))) {
				list.add(api.networkCircle(n, me));
			}
		}
		return list;
	}

	/** {cursor (the next one), sumCount, list}: the community's members from cursor on. */
	private Map<String, Object> communityMembers(Request r, Map<String, Object> me) throws ApiException {
		Map<String, Object> community = store.networks.get(r.param("network_id", ""));
		if (community == null || !store.networksOf(me).contains(community)) {
			throw new ApiException(404, 40007, "network_not_found", "no network " + r.param("network_id"));
		}
		Map<String, Object> j = members(r.params.get("cursor"), r, me, community);
		j.put("cursor", j.remove("start"));
		return j;
	}

	/** Colleagues of the company (user ids in teamMembers) join its WeChat community (team). */
	@SuppressWarnings("unchecked")
	private Map<String, Object> inviteToCommunity(Request r, Map<String, Object> me) throws ApiException {
		Map<String, Object> community = inviteTo(r.param("team"), me);
		Map<String, Object> company = store.networks.get(r.param("companyId", ""));
		if (company == null || !str(company, "id").equals(str(community, "wechat_of"))) {
			throw new ApiException(404, 40007, "network_not_found", "no community " + r.param("team") + " of that company");
		}
		List<Map<String, Object>> people = new ArrayList<Map<String, Object>>();
		for (String id : r.param("teamMembers", "").split(",")) {
			people.add(member(id.trim(), company));
		}
		for (Map<String, Object> u : people) {
			((Set<String>) u.get("networks")).add(str(community, "id"));
		}
		return Api.ok();
	}

	// ---- people's own sets ----

	@SuppressWarnings("unchecked")
	static Set<String> follows(Map<String, Object> u) throws ApiException {
		if (u == null) {
			throw new ApiException(404, 40008, "user_not_found", "no such user");
		}
		return (Set<String>) u.get("follows");
	}

	/** The ids of the users that follow the user. */
	@SuppressWarnings("unchecked")
	static Set<String> followers(Store store, Map<String, Object> u) {
		Set<String> ids = new LinkedHashSet<String>();
		for (Map<String, Object> x : store.users.values()) {
			if (((Set<String>) x.get("follows")).contains(str(u, "id"))) {
				ids.add(str(x, "id"));
			}
		}
		return ids;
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

	@SuppressWarnings("unchecked")
	static List<String> admins(Map<String, Object> group) {
		return (List<String>) group.get("admins");
	}

	@SuppressWarnings("unchecked")
	static List<String> applying(Map<String, Object> group) {
		return (List<String>) group.get("applying");
	}
}
