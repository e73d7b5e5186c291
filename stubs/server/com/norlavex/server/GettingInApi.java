/*
 * Stand-in for the app's backend, the calls of one area. Getting in: register, password reset, third-party and WeChat login, company networks.
 * Codes that would go out by SMS are kept in table "vcode" and mails in table "mail", where a test reads
 * them as the user reads the message; invitations are in "invite", applications to join in "apply".
 * Texts that users send to the access numbers reach table "sms" (from, to, text) as the carrier delivers
 * them; the mail host's accounts (address, password) are in "mailbox".
 */
package com.norlavex.server;

import static com.norlavex.server.Store.str;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

class GettingInApi extends Part {

	private static final SecureRandom RANDOM = new SecureRandom();
	/** The numbers that take the texts of users who can't receive a code, one per carrier: cm, ct, cu. */
	private static final List<String> ACCESS_NUMBERS = Arrays.asList("1065800001", "1065900001", "1065500001");

	GettingInApi(Api api) {
		super(api);
	}

	@Override
	Object open(Request r) throws ApiException {
		if (r.fullPath.startsWith("/sns/")) {
			return WeChatSignIn.answer(store, r);
		}
		Map<String, Object> c;
		Map<String, Object> u;
		switch (r.path) {
		case "/public/v5/apply-regist.json":
			if (account(r.param("mobile")) != null) {
				throw new ApiException(400, 40012, "mobile_registered", "this mobile number is registered");
			}
			c = sendCode(r.param("mobile"), "register", null);
			c.put("password", r.param("password"));
			c.put("x", UUID.randomUUID().toString());
			return flow(data("regStatus", 0, "serial", c.get("serial"), "x", c.get("x")));
		case "/public/regist.json":
			c = checkCode(r, "register");
			if (!str(c, "x").equals(r.param("x"))) {
				throw new ApiException(400, 40014, "invalid_code", "the verification code is wrong");
			}
			return loginFlow(c, phoneUser(c));
		case "/public/v5/mobile-find-passwd.json":
			u = account(r.param("mobile"));
			if (u == null) {
				throw new ApiException(400, 40017, "mobile_not_registered", "this mobile number is not registered");
			}
			c = sendCode(r.param("mobile"), "reset", u);
			return flow(data("serial", c.get("serial")));
		case "/public/validate-code.json":
			c = checkCode(r, "reset");
			return loginFlow(c, store.users.get(str(c, "user")));
		case "/public/reset-passwd.json":
			c = find("vcode", "serial", r.param("serial"));
			if (c == null || !str(c, "token").equals(r.param("token")) || !c.containsKey("token")) {
				throw new ApiException(400, 40014, "invalid_code", "the password reset is not verified");
			}
			store.users.get(str(c, "user")).put("password", r.param("password"));
			store.table("vcode").remove(str(c, "id"));
			return flow("");
		case "/public/email-find-passwd.json":
			u = account(r.param("email"));
			if (u == null) {
				throw new ApiException(400, 40008, "user_not_found", "no user has this e-mail address");
			}
			sendMail(r.param("email"), "reset", "/space/c/passwd-reset/index");
			return flow("");
		case "/public/getValidCode.json":
			c = sendCode(r.param("mobile"), "bind", null);
			return data("success", Boolean.TRUE, "serial", c.get("serial"));
		case "/public/checkValidCode.json":
			c = checkCode(r, "bind");
			if (!str(c, "mobile").equals(r.param("mobile"))) {
				throw new ApiException(400, 40014, "invalid_code", "the verification code is wrong");
			}
			return Api.ok();
		case "/public/up_getcode.json":
			return upCode(r);
		case "/public/register_upcheckcode.json":
			c = find("vcode", "x", r.param("x"));
			if (c == null || !str(c, "mobile").equals(r.param("mobile")) || account(r.param("mobile")) != null) {
				throw new ApiException(400, 40014, "invalid_code", "the registration is not known");
			}
			return loginFlow(textedCode(r, "register"), phoneUser(c));
		case "/public/rest_upcheckcode.json":
			c = textedCode(r, "reset");
			return loginFlow(c, store.users.get(str(c, "user")));
		case "/public/weixin_upcheckcode.json":
			textedCode(r, "bind");
			return Api.ok();
		case "/admin/register_via_mailaccount.json":
			return mailAccountCheck(r);
		case "/public/thirdBind.json":
			return thirdBind(r);
		case "/public/thirdRegister.json":
			return weChatLogin(r);
		case "/admin/register.json":
			if (account(r.param("email")) != null) {
				return data("success", Boolean.FALSE, "errorMsg", "the e-mail address exist already");
			}
			sendMail(r.param("email"), "register", "/space/c/user-activate/index");
			return flow("");
		case "/admin/register_code_info.json":
			return activationInfo(r);
		case "/admin/active_user.json":
			return activate(r);
		default:
			return null;
		}
	}

	@Override
	Object answer(Request r, Map<String, Object> me, Map<String, Object> net) throws ApiException {
		if (r.path.startsWith("/users/token_by_app/")) {
			String[] pair = store.issueToken(me);
			return data("oauth_token", pair[0], "oauth_token_secret", pair[1], "userId", me.get("id"));
		}
		switch (r.path) {
		case "/users/set_passwd.json":
			me.put("password", r.param("passwd"));
			return flow("");
		case "/users/check_has_set_password.json":
			return Api.one("hasRestPassword", str(me, "password").length() > 0);
		case "/account/verify_thirdtoken.json":
			return data("isBindPhone", str(me, "phone").length() > 0, "isBindWeChat", me.containsKey("wechat"), "userId",
					me.get("id"));
		case "/team/list/inviteed-teams.json":
			return flow(invitations(me));
		case "/team/v5/accept-inviteing.json":
			return acceptInvitation(r, me);
		case "/network/search.json":
			return searchNetworks(r, me);
		case "/network/detail.json":
			return circle(network(r.param("id")), me);
		case "/network/apply-join.json":
			return apply(r, me);
		case "/network/join-remind.json":
			// kept for the network's admins
			String application = str(applied(r, me), "id");
			store.add("join_remind").put("application", application);
			return flow("");
		case "/network/cancel-applying.json":
			store.table("apply").remove(str(applied(r, me), "id"));
			return flow("");
		case "/network/match_localAddressbook.json":
			return matchAddressBook(r, me);
		case "/team/createGroup.json":
			return createNetwork(r, me);
		default:
			return null;
		}
	}

	/** The other modes of /oauth/access_token: the app's own token, and a third party's token exchanged. */
	String accessToken(Request r) throws ApiException {
		if ("app_auth".equals(r.param("app_auth_mode"))) {
			String[] pair = store.issueToken(null);
			return "source=" + r.param("source") + "&oauth_token=" + pair[0] + "&oauth_token_secret=" + pair[1];
		}
		if ("exchange_access_auth".equals(r.param("ex_auth_mode"))) {
			Map<String, Object> u = store.userByToken(r.param("ex_auth_logintoken"));
			if (u == null) {
				throw new ApiException(401, 40116, "invalid_login_token", "the login token is wrong");
			}
			String[] pair = store.issueToken(u);
			return "oauth_token=" + pair[0] + "&oauth_token_secret=" + pair[1];
		}
		throw new ApiException(400, 40100, "unsupported_mode", "x_auth_mode client_auth expected");
	}

	// ---- codes, mails and new users ----

	/** A four-digit code "sent" to the mobile number. */
	private Map<String, Object> sendCode(String mobile, String purpose, Map<String, Object> user) {
		Map<String, Object> c = store.add("vcode");
		c.put("mobile", mobile);
		c.put("purpose", purpose);
		c.put("code", String.format("%04d", RANDOM.nextInt(10000)));
		c.put("serial", UUID.randomUUID().toString());
		c.put("user", str(user, "id"));
		return c;
	}

	private Map<String, Object> checkCode(Request r, String purpose) throws ApiException {
		Map<String, Object> c = find("vcode", "serial", r.param("serial"));
		if (c == null || !purpose.equals(c.get("purpose")) || !str(c, "code").equals(r.param("vcode"))) {
			throw new ApiException(400, 40014, "invalid_code", "the verification code is wrong");
		}
		return c;
	}

	/** A code the user is to text to an access number (isRegister, isRest or isWechat says what for). */
	private Map<String, Object> upCode(Request r) throws ApiException {
		String purpose = r.param("isRegister") != null ? "register" : r.param("isRest") != null ? "reset" : "bind";
		Map<String, Object> u = account(r.param("mobile"));
		if ("reset".equals(purpose) && u == null) {
			throw new ApiException(400, 40017, "mobile_not_registered", "this mobile number is not registered");
		}
		Map<String, Object> c = sendCode(r.param("mobile"), "up-" + purpose, u);
		return data("success", Boolean.TRUE, "vode", c.get("code"), "serial", c.get("serial"), "cmAccessNumber",
				ACCESS_NUMBERS.get(0), "ctAccessNumber", ACCESS_NUMBERS.get(1), "cuAccessNumber", ACCESS_NUMBERS.get(2));
	}

	/** The code of the serial, once its mobile number has texted it to an access number. */
	private Map<String, Object> textedCode(Request r, String purpose) throws ApiException {
		Map<String, Object> c = find("vcode", "serial", r.param("serial"));
		if (c == null || !("up-" + purpose).equals(c.get("purpose")) || !str(c, "mobile").equals(r.param("mobile"))) {
			throw new ApiException(400, 40014, "invalid_code", "the verification code is wrong");
		}
		for (Map<String, Object> m : store.table("sms").values()) {
			if (str(m, "from").equals(str(c, "mobile")) && ACCESS_NUMBERS.contains(str(m, "to"))
					&& str(m, "text").trim().equals(str(c, "code"))) {
				return c;
			}
		}
		throw new ApiException(400, 40014, "sms_not_received", "your text with the code has not arrived yet");
	}

	/** A verified code logs its user in: the RF data with the token pair, and a token for a password reset. */
	private Map<String, Object> loginFlow(Map<String, Object> c, Map<String, Object> u) {
		String[] pair = store.issueToken(u);
		c.put("token", UUID.randomUUID().toString());
		return flow(data("serial", c.get("serial"), "token", c.get("token"), "oauth_token", pair[0], "oauth_token_secret",
				pair[1]));
	}

	/** The new user of a phone registration (its number and password) once the number is verified. */
	private Map<String, Object> phoneUser(Map<String, Object> registration) {
		Map<String, Object> u = newUser(str(registration, "mobile"));
		u.put("phone", str(registration, "mobile"));
		u.put("password", str(registration, "password"));
		return u;
	}

	/** A mail with a link that carries a one-off code (x). */
	private Map<String, Object> sendMail(String to, String kind, String path) {
		Map<String, Object> m = store.add("mail");
		m.put("to", to);
		m.put("kind", kind);
		m.put("code", UUID.randomUUID().toString().replace("-", ""));
		m.put("link", "http://" + StandInServer.HOST + path + "?x=" + m.get("code"));
		return m;
	}

	/** A user in no company yet: the default network is a VIRTUAL one of the user's own, which no list shows. */
	Map<String, Object> newUser(String name) {
		Map<String, Object> space = new LinkedHashMap<String, Object>();
		space.put("id", store.nextId());
		space.put("name", name);
		space.put("sub_domain_name", "");
		space.put("type", "VIRTUAL");
		space.put("created", Long.valueOf(System.currentTimeMillis()));
		store.networks.put(str(space, "id"), space);
		Map<String, Object> u = store.addUser(space);
		((Set<?>) u.get("networks")).clear();
		u.put("name", name);
		u.put("profile_image_url", "");
		return u;
	}

	// ---- e-mail registration ----

	/** The network an e-mail address belongs to: one whose members share its domain, else a new one named after it. */
	private Map<String, Object> activationInfo(Request r) {
		Map<String, Object> m = find("mail", "code", r.param("code"));
		String email = str(m, "to");
		if (m == null || !"register".equals(m.get("kind")) || account(email) != null) {
			return data("valid", Boolean.FALSE, "email", email, "networkName", "", "networkShortName", "", "reason",
					m == null ? "code_invaliad" : "user_exist");
		}
		String domain = email.substring(email.indexOf('@') + 1);
		String name = domain;
		String shortName = domain.split("\\.")[0];
		for (Map<String, Object> u : store.users.values()) {
			Map<String, Object> n = store.networks.get(str(u, "network"));
			if (str(u, "email").toLowerCase().endsWith("@" + domain.toLowerCase()) && !"VIRTUAL".equals(n.get("type"))) {
				name = str(n, "name");
				shortName = str(n, "sub_domain_name");
			}
		}
		return data("valid", Boolean.TRUE, "email", email, "networkName", name, "networkShortName", shortName, "reason", "");
	}

	/** The quick check: the mail host's account and password, for an address with a registration waiting. */
	private Map<String, Object> mailAccountCheck(Request r) {
		Map<String, Object> m = null;
		for (Map<String, Object> e : store.table("mail").values()) {
			m = "register".equals(e.get("kind")) && str(e, "to").equalsIgnoreCase(r.param("email", "")) ? e : m;
		}
		Map<String, Object> box = find("mailbox", "address", str(m, "to"));
		if (m == null || account(str(m, "to")) != null) {
			return data("success", Boolean.FALSE, "code", "", "reason", "no registration waits for this e-mail address");
		}
		if (box == null || !str(box, "password").equals(r.param("password"))) {
			return data("success", Boolean.FALSE, "code", "", "reason", "the mail account or its password is wrong");
		}
		return data("success", Boolean.TRUE, "code", m.get("code"), "reason", "");
	}

	private Map<String, Object> activate(Request r) {
		Map<String, Object> m = find("mail", "code", r.param("code"));
		if (m == null || !"register".equals(m.get("kind")) || account(str(m, "to")) != null) {
			return data("success", Boolean.FALSE, "reason", "code_invaliad");
		}
		if (r.param("name", "").trim().length() == 0) {
			return data("success", Boolean.FALSE, "reason", "name_illegal");
		}
		Map<String, Object> u = newUser(r.param("name"));
		String shortName = r.param("network_short_name", "");
		if (shortName.length() > 0) {
			Map<String, Object> n = store.networkByDomain(shortName);
			join(u, n != null ? n : addNetwork(r.param("network_name"), shortName, "COMPANY"));
		}
		u.put("email", m.get("to"));
		u.put("password", r.param("password"));
		u.put("job_title", r.param("job_title", ""));
		u.put("department", r.param("department", ""));
		String[] pair = store.issueToken(u);
		return data("success", Boolean.TRUE, "token", pair[0], "secret", pair[1], "reason", "");
	}

	// ---- third-party and WeChat login ----

	/** Binds a mobile number to the user of the request's token. */
	private Map<String, Object> thirdBind(Request r) throws ApiException {
		Map<String, Object> u = store.userByToken(r.token);
		if (u == null || !str(u, "id").equals(r.param("userId"))) {
			throw new ApiException(401, 40112, "invalid_token", "oauth token is missing or invalid");
		}
		Map<String, Object> other = account(r.param("account"));
		if (other != null && other != u) {
			throw new ApiException(400, 40012, "mobile_registered", "this mobile number is registered");
		}
		u.put("phone", r.param("account"));
		String[] pair = store.issueToken(u);
		return data("token", pair[0], "tokenSecret", pair[1]);
	}

	/** The WeChat account of the code logs in; a new one gets a user of its own. Needs the app's token. */
	private Map<String, Object> weChatLogin(Request r) throws ApiException {
		if (r.token == null || !store.tokens.containsKey(r.token)) {
			throw new ApiException(401, 40112, "invalid_token", "oauth token is missing or invalid");
		}
		Map<String, Object> a = WeChatSignIn.accountOfCode(store, r.param("oAuthCode"));
		if (a == null) {
			throw new ApiException(400, 40014, "invalid_code", "the WeChat code is wrong");
		}
		Map<String, Object> u = find(store.users, "wechat", str(a, "unionid"));
		boolean isNew = u == null;
		if (isNew) {
			u = newUser(str(a, "nickname"));
			u.put("wechat", a.get("unionid"));
		}
		String[] pair = store.issueToken(u);
		return data("token", pair[0], "tokenSecret", pair[1], "userId", u.get("id"), "name", u.get("name"), "photoUrl",
				str(a, "headimgurl"), "isNew", isNew, "isBindPhone", str(u, "phone").length() > 0, "isBindWechat",
				Boolean.TRUE);
	}

	// ---- networks ----

	private List<Object> invitations(Map<String, Object> me) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> i : store.table("invite").values()) {
			if (str(i, "user").equals(str(me, "id"))) {
				Map<String, Object> n = store.networks.get(str(i, "network"));
				Map<String, Object> inviter = store.users.get(str(i, "inviter"));
				out.add(data("id", n.get("id"), "name", n.get("name"), "url", "", "sub_domain_name", n.get("sub_domain_name"),
						"subType", "", "logo_url", str(n, "logo_url"), "type", n.get("type"), "inviter", inviter.get("name"),
						"inviterId", inviter.get("id"), "isALLowInto", 1, "code", n.get("sub_domain_name"), "inviterPhoto",
						str(inviter, "profile_image_url"), "inviteTime", String.valueOf(i.get("created"))));
			}
		}
		return out;
	}

	private Map<String, Object> acceptInvitation(Request r, Map<String, Object> me) throws ApiException {
		for (Iterator<Map<String, Object>> it = store.table("invite").values().iterator(); it.hasNext();) {
			Map<String, Object> i = it.next();
			if (str(i, "user").equals(str(me, "id")) && str(i, "network").equals(r.param("teamId"))) {
				it.remove();
				join(me, store.networks.get(str(i, "network")));
				return flow("");
			}
		}
		throw new ApiException(400, 40361, "invitation_not_found", "this invitation is no longer open");
	}

	/** Company and team networks whose name holds the key, a page of them. */
	private Map<String, Object> searchNetworks(Request r, Map<String, Object> me) {
		String key = r.param("key", "").toLowerCase();
		List<Object> found = new ArrayList<Object>();
		for (Map<String, Object> n : store.networks.values()) {
			if (!"VIRTUAL".equals(n.get("type")) && str(n, "name").toLowerCase().contains(key)) {
				found.add(circle(n, me));
			}
		}
		int count = (int) r.longParam("count", Api.PAGE);
		int from = Math.min(found.size(), (int) (Math.max(1, r.longParam("page", 1)) - 1) * count);
		return data("numFound", found.size(), "result", found.subList(from, Math.min(found.size(), from + count)));
	}

	private Map<String, Object> apply(Request r, Map<String, Object> me) throws ApiException {
		Map<String, Object> n = network(r.param("networkId"));
		if (store.networksOf(me).contains(n)) {
			throw new ApiException(403, 40029, "already_member", "you are in this network already");
		}
		if (application(me, n) != null) {
			throw new ApiException(400, 40023, "already_applied", "you have applied to this network already");
		}
		Map<String, Object> a = store.add("apply");
		a.put("user", me.get("id"));
		a.put("network", n.get("id"));
		a.put("message", r.param("message", ""));
		a.put("created", Long.valueOf(System.currentTimeMillis()));
		return flow("");
	}

	/** The user's application to the network of networkId. */
	private Map<String, Object> applied(Request r, Map<String, Object> me) throws ApiException {
		Map<String, Object> a = application(me, network(r.param("networkId")));
		if (a == null) {
			throw new ApiException(400, 40024, "not_applied", "you have not applied to this network");
		}
		return a;
	}

	/**
	 * Company and team networks with members whose numbers are in the user's phone book: the numbers sent
	 * now and those sent before (the app sends each number once).
	 */
	@SuppressWarnings("unchecked")
	private List<Object> matchAddressBook(Request r, Map<String, Object> me) {
		Set<String> book = (Set<String>) me.get("phone_book");
		if (book == null) {
			book = new HashSet<String>();
			me.put("phone_book", book);
		}
		for (String phone : r.param("phones", "").split(",")) {
			if (phone.trim().length() > 0) {
				book.add(phone.trim());
			}
		}
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> n : store.networks.values()) {
			List<Object> friends = new ArrayList<Object>();
			for (Map<String, Object> u : store.users.values()) {
				if (u != me && book.contains(str(u, "phone")) && ((Set<String>) u.get("networks")).contains(str(n, "id"))) {
					friends.add(data("userId", u.get("id"), "name", u.get("name"), "photoUrl", Api.photoUrl(u)));
				}
			}
			if (!friends.isEmpty() && !"VIRTUAL".equals(n.get("type"))) {
				Map<String, Object> j = circle(n, me);
				j.put("friendUserNumber", friends.size());
				j.put("friendUsers", friends);
				out.add(j);
			}
		}
		return out;
	}

	private Map<String, Object> createNetwork(Request r, Map<String, Object> me) throws ApiException {
		String name = r.param("teamName", "").trim();
		if (find(store.networks, "name", name) != null) {
			throw new ApiException(403, 21802, "name_taken", "a network has this name already");
		}
		Map<String, Object> n = addNetwork(name, "t" + store.nextId(), r.param("type", "TEAM"));
		// its creator may invite to it (PeopleApi)
		n.put("creator", str(me, "id"));
		join(me, n);
		return circle(n, me);
	}

	private Map<String, Object> addNetwork(String name, String subDomain, String type) {
		Map<String, Object> n = new LinkedHashMap<String, Object>();
		n.put("id", store.nextId());
		n.put("name", name);
		n.put("sub_domain_name", subDomain);
		n.put("type", type);
		n.put("logo_url", "");
		n.put("created", Long.valueOf(System.currentTimeMillis()));
		store.networks.put(str(n, "id"), n);
		return n;
	}

	/** The user joins; a user in no company yet gets it as the default network. */
	@SuppressWarnings("unchecked")
	private void join(Map<String, Object> u, Map<String, Object> n) {
		((Set<String>) u.get("networks")).add(str(n, "id"));
		if ("VIRTUAL".equals(store.networks.get(str(u, "network")).get("type"))) {
			u.put("network", n.get("id"));
		}
	}

	/** NetworkCircle with the user's apply_status: 0 member, 1 applied, 2 may apply. */
	private Map<String, Object> circle(Map<String, Object> n, Map<String, Object> me) {
		Map<String, Object> j = api.networkCircle(n, me);
		j.put("apply_status", store.networksOf(me).contains(n) ? 0 : application(me, n) != null ? 1 : 2);
		return j;
	}

	private Map<String, Object> application(Map<String, Object> me, Map<String, Object> n) {
		for (Map<String, Object> a : store.table("apply").values()) {
			if (str(a, "user").equals(str(me, "id")) && str(a, "network").equals(str(n, "id"))) {
				return a;
			}
		}
		return null;
	}

	private Map<String, Object> network(String id) throws ApiException {
		Map<String, Object> n = store.networks.get(id == null ? "" : id);
		if (n == null) {
			throw new ApiException(404, 40007, "network_not_found", "no network " + id);
		}
		return n;
	}

	// ---- shapes and lookups ----

	/** The register-flow reply: {success, errorMessage, errorCode, data}. */
	private static Map<String, Object> flow(Object data) {
		return data("success", Boolean.TRUE, "errorMessage", "", "errorCode", "", "data", data);
	}

	private static Map<String, Object> data(Object... keysAndValues) {
		Map<String, Object> j = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			j.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return j;
	}

	/** The user of an e-mail address or mobile number; none for an empty one. */
	private Map<String, Object> account(String account) {
		return account == null || account.trim().length() == 0 ? null : store.userByAccount(account);
	}

	private Map<String, Object> find(String table, String key, String value) {
		return find(store.table(table), key, value);
	}

	private static Map<String, Object> find(Map<String, Map<String, Object>> table, String key, String value) {
		for (Map<String, Object> e : table.values()) {
			if (value != null && value.equals(e.get(key))) {
				return e;
			}
		}
		return null;
	}

	// ---- seed ----

	@Override
	void seed(Properties p, long now) {
		for (String n : Store.indexes(p, "member")) {
			String k = "member." + n + ".";
			Map<String, Object> u = store.users.get(store.seeded("user", p.getProperty(k + "user")));
			String net = store.seeded("network", p.getProperty(k + "network"));
			join(u, store.networks.get(net));
		}
		for (String n : Store.indexes(p, "wechat")) {
			String k = "wechat." + n + ".";
			Map<String, Object> a = store.add("wechat_account");
			a.put("nickname", p.getProperty(k + "nickname"));
			a.put("openid", "o" + a.get("id"));
			a.put("unionid", "u" + a.get("id"));
			a.put("headimgurl", "");
			if (p.getProperty(k + "user") != null) {
				store.users.get(store.seeded("user", p.getProperty(k + "user"))).put("wechat", a.get("unionid"));
			}
		}
		Map<String, String> newcomers = new LinkedHashMap<String, String>();
		for (String n : Store.indexes(p, "newcomer")) {
			String k = "newcomer." + n + ".";
			Map<String, Object> u = newUser(p.getProperty(k + "name"));
			u.put("phone", p.getProperty(k + "phone", ""));
			u.put("password", p.getProperty(k + "password", ""));
			if (p.getProperty(k + "network") != null) {
				String net = store.seeded("network", p.getProperty(k + "network"));
				join(u, store.networks.get(net));
				store.addStatus(u, net, p.getProperty(k + "status"), now - 10 * 60000L);
			}
			newcomers.put(n, str(u, "id"));
		}
		for (String n : Store.indexes(p, "mailbox")) {
			Map<String, Object> box = store.add("mailbox");
			box.put("address", p.getProperty("mailbox." + n + ".address"));
			box.put("password", p.getProperty("mailbox." + n + ".password"));
		}
		for (String n : Store.indexes(p, "invite")) {
			String k = "invite." + n + ".";
			Map<String, Object> i = store.add("invite");
			i.put("user", newcomers.get(p.getProperty(k + "newcomer")));
			i.put("network", store.seeded("network", p.getProperty(k + "network")));
			i.put("inviter", store.seeded("user", p.getProperty(k + "inviter")));
			i.put("created", Long.valueOf(now - 60 * 60000L));
		}
	}
}
