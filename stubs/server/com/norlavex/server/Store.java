/*
 * Stand-in for the app's backend: the state it keeps in memory (users, networks, statuses,
 * comments, message threads and messages, inbox items, apps, issued tokens), filled from the
 * seed file at start. Each entity is a map of plain values; Api turns them into the JSON the app
 * reads.
 */
package com.norlavex.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

public class Store {

	/** The folder of the seed file and the files it names, relative to the working directory. */
	static final String SEED_FOLDER = "stubs/server";

	private long seq = 1000;
	private final SecureRandom random = new SecureRandom();

	public final Map<String, Map<String, Object>> users = new LinkedHashMap<String, Map<String, Object>>();
	public final Map<String, Map<String, Object>> networks = new LinkedHashMap<String, Map<String, Object>>();
	public final Map<String, Map<String, Object>> statuses = new LinkedHashMap<String, Map<String, Object>>();
	public final Map<String, Map<String, Object>> comments = new LinkedHashMap<String, Map<String, Object>>();
	public final Map<String, Map<String, Object>> threads = new LinkedHashMap<String, Map<String, Object>>();
	public final Map<String, Map<String, Object>> messages = new LinkedHashMap<String, Map<String, Object>>();
	public final Map<String, Map<String, Object>> inbox = new LinkedHashMap<String, Map<String, Object>>();
	public final Map<String, Map<String, Object>> apps = new LinkedHashMap<String, Map<String, Object>>();
	/** token -> {user id, secret} */
	public final Map<String, String[]> tokens = new HashMap<String, String[]>();
	/** The other kinds of entity, by name (tasks, votes, groups, ...): id -> entity. */
	private final Map<String, Map<String, Map<String, Object>>> tables = new HashMap<String, Map<String, Map<String, Object>>>();
	/** "kind.N" of the seed file -> the id it got. */
	private final Map<String, String> seedIds = new HashMap<String, String>();
	/** The seed file and the time the server started. */
	Properties seed;
	long started;

	public synchronized Map<String, Map<String, Object>> table(String name) {
		Map<String, Map<String, Object>> t = tables.get(name);
		if (t == null) {
			t = new LinkedHashMap<String, Map<String, Object>>();
			tables.put(name, t);
		}
		return t;
	}

	/** The id that the seed file's entry kind.N got (user, network, status, comment, app). */
	public String seeded(String kind, String n) {
		return seedIds.get(kind + "." + n);
	}

	/** A new entity of a table, with its id. */
	public Map<String, Object> add(String table) {
		Map<String, Object> e = entity();
		table(table).put(str(e, "id"), e);
		return e;
	}

	public synchronized String nextId() {
		return String.valueOf(++seq);
	}

	// ---- lookups ----

	/** By e-mail (any case) or by phone number (dashes ignored). */
	public Map<String, Object> userByAccount(String account) {
		if (account == null) {
			return null;
		}
		String phone = account.replace("-", "").trim();
		for (Map<String, Object> u : users.values()) {
			if (account.trim().equalsIgnoreCase(str(u, "email")) || phone.equals(str(u, "phone"))) {
				return u;
			}
		}
		return null;
	}

	public Map<String, Object> userByToken(String token) {
		String[] pair = token == null ? null : tokens.get(token);
		return pair == null ? null : users.get(pair[0]);
	}

	public Map<String, Object> networkByDomain(String domain) {
		for (Map<String, Object> n : networks.values()) {
			if (domain.equalsIgnoreCase(str(n, "sub_domain_name"))) {
				return n;
			}
		}
		return null;
	}

	/** The user's networks: the default one first. */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> networksOf(Map<String, Object> user) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String id : (Set<String>) user.get("networks")) {
			list.add(networks.get(id));
		}
		return list;
	}

	// ---- writes ----

	/** Issues a token pair for the user: {token, secret}. */
	public String[] issueToken(Map<String, Object> user) {
		String[] pair = new String[] { hex(16), hex(16) };
		tokens.put(pair[0], new String[] { str(user, "id"), pair[1] });
		return pair;
	}

	public Map<String, Object> addUser(Map<String, Object> network) {
		Map<String, Object> u = entity();
		u.put("network", str(network, "id"));
		u.put("networks", new LinkedHashSet<String>(Collections.singleton(str(network, "id"))));
		u.put("follows", new LinkedHashSet<String>());
		u.put("statuses_read", Long.valueOf(0));
		// unread count of the outside message hub (no messages of it are held here)
		u.put("xt_unread", Integer.valueOf(0));
		users.put(str(u, "id"), u);
		return u;
	}

	public Map<String, Object> addStatus(Map<String, Object> user, String networkId, String text, long created) {
		Map<String, Object> s = entity();
		s.put("user", str(user, "id"));
		s.put("network", networkId);
		s.put("text", text);
		s.put("created", Long.valueOf(created));
		s.put("updated", Long.valueOf(created));
		s.put("group_id", "");
		s.put("group_name", "");
		s.put("likes", new LinkedHashSet<String>());
		s.put("favorites", new LinkedHashSet<String>());
		s.put("forwards", Integer.valueOf(0));
		statuses.put(str(s, "id"), s);
		return s;
	}

	/** Adds a comment; the status owner gets an inbox item when someone else wrote it. */
	public Map<String, Object> addComment(Map<String, Object> status, Map<String, Object> user, String text, long created) {
		Map<String, Object> c = entity();
		c.put("status", str(status, "id"));
		c.put("user", str(user, "id"));
		c.put("text", text);
		c.put("created", Long.valueOf(created));
		comments.put(str(c, "id"), c);
		status.put("updated", Long.valueOf(created));
		if (!str(status, "user").equals(str(user, "id"))) {
			addInbox(users.get(str(status, "user")), "Comment", status, user, text, created);
		}
		return c;
	}

	public Map<String, Object> addInbox(Map<String, Object> owner, String type, Map<String, Object> status,
			Map<String, Object> sender, String text, long created) {
		Map<String, Object> i = entity();
		i.put("owner", str(owner, "id"));
		i.put("network", str(status, "network"));
		i.put("type", type);
		i.put("status", str(status, "id"));
		i.put("sender", str(sender, "id"));
		i.put("text", text);
		i.put("created", Long.valueOf(created));
		i.put("updated", Long.valueOf(created));
		i.put("unread", Integer.valueOf(1));
		inbox.put(str(i, "id"), i);
		return i;
	}

	/** A new thread among the participants (the creator first). */
	public Map<String, Object> addThread(String networkId, List<String> participants, long created) {
		Map<String, Object> t = entity();
		t.put("network", networkId);
		t.put("creator", participants.get(0));
		t.put("participants", new ArrayList<String>(participants));
		// a thread made for more than two people stays a group when people leave it
		t.put("multi", Boolean.valueOf(participants.size() > 2));
		t.put("subject", "");
		t.put("created", Long.valueOf(created));
		t.put("updated", Long.valueOf(created));
		t.put("messages", new ArrayList<String>());
		t.put("unread", new HashMap<String, Integer>());
		t.put("top", new LinkedHashSet<String>());
		// user id -> time the user deleted the thread from the list
		t.put("cleared", new HashMap<String, Long>());
		threads.put(str(t, "id"), t);
		return t;
	}

	/** Adds a message to a thread; the sender has read it all, every other participant gets one more unread. */
	@SuppressWarnings("unchecked")
	public Map<String, Object> addMessage(Map<String, Object> thread, Map<String, Object> sender, String text, long created) {
		Map<String, Object> m = entity();
		m.put("thread", str(thread, "id"));
		m.put("sender", str(sender, "id"));
		m.put("text", text);
		m.put("created", Long.valueOf(created));
		messages.put(str(m, "id"), m);
		((List<String>) thread.get("messages")).add(str(m, "id"));
		thread.put("updated", Long.valueOf(created));
		Map<String, Integer> unread = (Map<String, Integer>) thread.get("unread");
		unread.put(str(sender, "id"), Integer.valueOf(0));
		for (String p : (List<String>) thread.get("participants")) {
			if (!p.equals(str(sender, "id"))) {
				Integer n = unread.get(p);
				unread.put(p, Integer.valueOf(n == null ? 1 : n.intValue() + 1));
			}
		}
		return m;
	}

	private Map<String, Object> entity() {
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		e.put("id", nextId());
		return e;
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	// ---- value helpers ----

	public static String str(Map<String, Object> m, String key) {
		Object v = m == null ? null : m.get(key);
		return v == null ? "" : v.toString();
	}

	public static long lng(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v instanceof Number ? ((Number) v).longValue() : 0;
	}

	public static boolean bool(Map<String, Object> m, String key) {
		return Boolean.TRUE.equals(m.get(key));
	}

	/** Orders entities by a time (ms) field, the latest first. */
	public static Comparator<Map<String, Object>> newestFirst(final String key) {
		return new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.valueOf(lng(b, key)).compareTo(Long.valueOf(lng(a, key)));
			}
		};
	}

	// ---- seed ----

	static Store load() throws IOException {
		Properties p = new Properties();
		InputStream in = seedFile("seed.properties");
		try {
			p.load(new InputStreamReader(in, "UTF-8"));
		} finally {
			in.close();
		}
		Store s = new Store();
		s.seed = p;
		s.started = System.currentTimeMillis();
		s.seed(p, s.started);
		return s;
	}

	/** Seed entries are "kind.N.field"; references between them use those N. */
	@SuppressWarnings("unchecked")
	private void seed(Properties p, long now) {
		Map<String, Map<String, Object>> net = new HashMap<String, Map<String, Object>>();
		for (String n : indexes(p, "network")) {
			Map<String, Object> e = entity();
			e.put("name", p.getProperty("network." + n + ".name"));
			e.put("sub_domain_name", p.getProperty("network." + n + ".sub_domain_name"));
			e.put("type", p.getProperty("network." + n + ".type", "COMPANY"));
			e.put("logo_url", p.getProperty("network." + n + ".logo_url", ""));
			e.put("created", Long.valueOf(now - 365L * 24 * 3600 * 1000));
			networks.put(str(e, "id"), e);
			net.put(n, e);
			seedIds.put("network." + n, str(e, "id"));
		}
		Map<String, Map<String, Object>> usr = new HashMap<String, Map<String, Object>>();
		for (String n : indexes(p, "user")) {
			String k = "user." + n + ".";
			Map<String, Object> u = addUser(net.get(p.getProperty(k + "network")));
			for (String field : new String[] { "name", "email", "phone", "password", "department", "job_title" }) {
				u.put(field, p.getProperty(k + field, ""));
			}
			u.put("admin", Boolean.valueOf(p.getProperty(k + "admin", "false")));
			u.put("worked_years", Integer.valueOf(p.getProperty(k + "worked_years", "0")));
			u.put("profile_image_url", "");
			usr.put(n, u);
			seedIds.put("user." + n, str(u, "id"));
		}
		for (String n : indexes(p, "user")) {
			String follows = p.getProperty("user." + n + ".follows", "");
			for (String f : follows.split(",")) {
				if (f.trim().length() > 0) {
					((Set<String>) usr.get(n).get("follows")).add(str(usr.get(f.trim()), "id"));
				}
			}
		}
		// Statuses and comments get ids in time order, oldest first.
		Map<String, Map<String, Object>> st = new HashMap<String, Map<String, Object>>();
		for (String n : byAge(p, "status")) {
			String k = "status." + n + ".";
			Map<String, Object> u = usr.get(p.getProperty(k + "user"));
			st.put(n, addStatus(u, str(u, "network"), p.getProperty(k + "text"), ago(p, k, now)));
			seedIds.put("status." + n, str(st.get(n), "id"));
		}
		for (String n : byAge(p, "comment")) {
			String k = "comment." + n + ".";
			Map<String, Object> c = addComment(st.get(p.getProperty(k + "status")), usr.get(p.getProperty(k + "user")),
					p.getProperty(k + "text"), ago(p, k, now));
			seedIds.put("comment." + n, str(c, "id"));
		}
		// Messages between the same people go to one thread.
		Map<String, Map<String, Object>> th = new HashMap<String, Map<String, Object>>();
		for (String n : byAge(p, "dm")) {
			String k = "dm." + n + ".";
			Map<String, Object> from = usr.get(p.getProperty(k + "from"));
			List<String> people = new ArrayList<String>();
			people.add(str(from, "id"));
			for (String to : p.getProperty(k + "to").split(",")) {
				people.add(str(usr.get(to.trim()), "id"));
			}
			String key = new TreeSet<String>(people).toString();
			Map<String, Object> t = th.get(key);
			if (t == null) {
				t = addThread(str(from, "network"), people, ago(p, k, now));
				th.put(key, t);
			}
			addMessage(t, from, p.getProperty(k + "text"), ago(p, k, now));
		}
		for (String n : indexes(p, "app")) {
			String k = "app." + n + ".";
			Map<String, Object> a = entity();
			for (String name : p.stringPropertyNames()) {
				if (name.startsWith(k) && !name.equals(k + "network")) {
					a.put(name.substring(k.length()), p.getProperty(name));
				}
			}
			a.put("network", str(net.get(p.getProperty(k + "network")), "id"));
			apps.put(str(a, "id"), a);
			seedIds.put("app." + n, str(a, "id"));
		}
	}

	/** A file of the seed (the seed itself or one it names), looked up in the seed folder, then on the class path. */
	static InputStream seedFile(String name) throws IOException {
		File f = new File(SEED_FOLDER, name);
		InputStream in = f.isFile() ? new FileInputStream(f) : Store.class.getResourceAsStream("/" + name);
		if (in == null) {
			throw new IOException("seed file not found: " + f.getAbsolutePath() + " or class path /" + name);
		}
		return in;
	}

	static long ago(Properties p, String k, long now) {
		return now - Long.parseLong(p.getProperty(k + "minutes_ago", "0")) * 60000L;
	}

	static List<String> indexes(Properties p, String kind) {
		TreeSet<Integer> set = new TreeSet<Integer>();
		for (String name : p.stringPropertyNames()) {
			String[] parts = name.split("\\.");
			if (parts.length == 3 && parts[0].equals(kind)) {
				set.add(Integer.valueOf(parts[1]));
			}
		}
		List<String> list = new ArrayList<String>();
		for (Integer i : set) {
			list.add(i.toString());
		}
		return list;
	}

	/** Indexes sorted oldest first (largest minutes_ago first). */
	static List<String> byAge(final Properties p, final String kind) {
		List<String> list = indexes(p, kind);
		Collections.sort(list, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				long x = Long.parseLong(p.getProperty(kind + "." + a + ".minutes_ago", "0"));
				long y = Long.parseLong(p.getProperty(kind + "." + b + ".minutes_ago", "0"));
				return x > y ? -1 : x < y ? 1 : 0;
			}
		});
		return list;
	}
}
