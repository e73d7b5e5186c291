/*
 * Stand-in for the app's backend, the calls of one area. Work: tasks, attachments, mobile check-in, the apps tab.
 */
package com.norlavex.server;

import static com.norlavex.server.Store.lng;
import static com.norlavex.server.Store.str;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

class WorkApi extends Part {

	WorkApi(Api api) {
		super(api);
	}

	/** An app's installation file, fetched by its download URL, which carries no token. */
	@Override
	Object open(Request r) {
		return store.table("app_file").containsKey(r.fullPath) ? store.table("app_file").get(r.fullPath).get("data") : null;
	}

	@Override
	Object answer(Request r, Map<String, Object> me, Map<String, Object> net) throws ApiException {
		switch (r.path) {
		case "/client/fire_invoke_url.json":
			return appAuth(r, me, net);
		case "/todo/v5/list.json":
			return todos(r, me, net);
		case "/task/create.json":
		case "/task/create/microblog.json":
		case "/task/create/comment.json":
		case "/task/create/dm.json":
			return taskEnvelope(createTask(r, me, net, System.currentTimeMillis()));
		case "/document/viewDocUserList.json":
			return readers(r);
		case "/document/shareDocList.json":
			return sharedFiles(r);
		case "/document/download.json":
		case "/document/view.json":
			return read(r, me);
		case "/attendance/list_sign.json":
			return signsOfToday(me, net);
		case "/attendance/sign.json":
			return sign(r, me, net);
		case "/attendance/update_sign.json":
			return updateSign(r, me);
		case "/attendance/del_sign.json":
			store.table("sign").remove(mySign(r, me).get("id"));
			return Api.ok();
		default:
			if (r.path.startsWith("/document/file/")) {
				return file(r.path.substring("/document/file/".length())).get("data");
			}
			if (r.path.startsWith("/todo/update-status/")) {
				return actOnTodo(r, me);
			}
			return taskCall(r, me);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	void seed(Properties p, long now) {
		for (String n : Store.byAge(p, "task")) {
			Request r = new Request();
			r.params.put("content", p.getProperty("task." + n + ".content"));
			r.params.put("visibility", "network");
			StringBuilder executors = new StringBuilder();
			for (String e : p.getProperty("task." + n + ".executors").split(",")) {
				executors.append(store.seeded("user", e.trim())).append(',');
			}
			r.params.put("executors", executors.toString());
			Map<String, Object> creator = store.users.get(store.seeded("user", p.getProperty("task." + n + ".creator")));
			long created = Store.ago(p, "task." + n + ".", now);
			try {
				Map<String, Object> task = createTask(r, creator, store.networks.get(str(creator, "network")), created);
				if (p.getProperty("task." + n + ".comment") != null) {
					store.addComment(store.statuses.get(str(task, "status")), store.users.get(store.seeded("user",
							p.getProperty("task." + n + ".commenter"))), p.getProperty("task." + n + ".comment"), created + 60000);
				}
			} catch (ApiException e) {
				throw new IllegalArgumentException("seed task." + n, e);
			}
		}
		for (String n : Store.indexes(p, "file")) {
			String k = "file." + n + ".";
			Map<String, Object> f = addFile(store.statuses.get(store.seeded("status", p.getProperty(k + "status"))),
					p.getProperty(k + "name"), p.getProperty(k + "contentType", "text/plain"), content(p, k));
			for (String reader : p.getProperty(k + "readers", "").split(",")) {
				if (reader.trim().length() > 0) {
					((List<String>) f.get("readers")).add(store.seeded("user", reader.trim()));
				}
			}
		}
		// an app's installation file (installText) is served at its download URL, a path of this server
		for (Map<String, Object> a : store.apps.values()) {
			Object apk = a.remove("installText");
			if (apk != null) {
				store.table("app_file").put(str(a, "installUrl"), Api.one("data", apk.toString().getBytes(StandardCharsets.UTF_8)));
				a.put("installUrl", "http://" + StandInServer.HOST + str(a, "installUrl"));
			}
		}
		for (String n : Store.indexes(p, "place")) {
			Map<String, Object> place = store.add("place");
			place.put("network", store.seeded("network", p.getProperty("place." + n + ".network")));
			place.put("name", p.getProperty("place." + n + ".name"));
			place.put("latitude", Double.valueOf(p.getProperty("place." + n + ".latitude")));
			place.put("longitude", Double.valueOf(p.getProperty("place." + n + ".longitude")));
			place.put("radius", Double.valueOf(p.getProperty("place." + n + ".radius")));
		}
		for (String n : Store.byAge(p, "sign")) {
			String k = "sign." + n + ".";
			Map<String, Object> user = store.users.get(store.seeded("user", p.getProperty(k + "user")));
			Map<String, Object> s = newSign(user, store.networks.get(str(user, "network")),
					Double.parseDouble(p.getProperty(k + "latitude")), Double.parseDouble(p.getProperty(k + "longitude")));
			s.put("datetime", Long.valueOf(Store.ago(p, k, now)));
		}
	}

	/** A seeded file's bytes: its text, or those of the file in the seed folder that it names. */
	private static byte[] content(Properties p, String k) {
		if (p.getProperty(k + "file") == null) {
			return p.getProperty(k + "text").getBytes(StandardCharsets.UTF_8);
		}
		try {
			InputStream in = Store.seedFile(p.getProperty(k + "file"));
			try {
				return Request.readAll(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("seed " + k + "file", e);
		}
	}

	// ---- tasks ----

	private static final String[] TASK_CALLS = { "/task/show/", "/task/update/", "/task/finish/", "/task/cancelfinishtasknew/" };

	/** The calls on one task, /task/<call>/<id>.json. */
	private Object taskCall(Request r, Map<String, Object> me) throws ApiException {
		for (String call : TASK_CALLS) {
			if (r.path.startsWith(call) && r.path.endsWith(".json")) {
				Map<String, Object> task = store.table("task").get(r.path.substring(call.length(), r.path.length() - 5));
				if (task == null) {
					throw new ApiException(404, 40400, "task_not_found", "no task " + r.path);
				}
				if (call.equals("/task/update/")) {
					updateTask(r, me, task);
				} else if (call.equals("/task/finish/")) {
					setFinished(task, str(me, "id"), true);
				} else if (call.equals("/task/cancelfinishtasknew/")) {
					setFinished(task, str(me, "id"), false);
				}
				return call.equals("/task/show/") || call.equals("/task/update/") ? taskEnvelope(task) : Api.ok();
			}
		}
		return null;
	}

	/** A task of the network; each executor gets a to-do; its discussion is the comments on its status. */
	Map<String, Object> createTask(Request r, Map<String, Object> me, Map<String, Object> net, long now) throws ApiException {
		String content = r.param("content", "");
		if (content.trim().length() == 0) {
			throw new ApiException(400, 40000, "no_content", "content is required");
		}
		Map<String, Object> task = store.add("task");
		task.put("network", str(net, "id"));
		task.put("creator", str(me, "id"));
		task.put("created", Long.valueOf(now));
		task.put("visibility", r.param("visibility", "private"));
		task.put("groupId", r.param("groupId", ""));
		task.put("executors", new ArrayList<String>());
		task.put("finished", new ArrayList<String>());
		// the task's status carries its discussion; a private task's is on no timeline
		task.put("status", str(store.addStatus(me, "private".equals(str(task, "visibility")) ? "" : str(net, "id"),
				content, now), "id"));
		for (String source : new String[] { "microblogId", "commentId", "messageId" }) {
			task.put(source, r.param(source, ""));
		}
		updateTask(r, me, task);
		return task;
	}

	/** Content, due date and executors as the call gives them; new executors get a to-do. */
	@SuppressWarnings("unchecked")
	private void updateTask(Request r, Map<String, Object> me, Map<String, Object> task) throws ApiException {
		if (!str(task, "creator").equals(str(me, "id"))) {
			throw new ApiException(403, 40301, "not_creator", "only the creator changes a task");
		}
		task.put("content", r.param("content", str(task, "content")));
		task.put("due", Long.valueOf(due(r.param("needFinishDate", ""))));
		List<String> executors = (List<String>) task.get("executors");
		for (String id : r.param("executors", str(me, "id")).split(",")) {
			if (store.users.containsKey(id.trim()) && !executors.contains(id.trim())) {
				executors.add(id.trim());
				Map<String, Object> todo = store.add("todo");
				todo.put("task", str(task, "id"));
				todo.put("owner", id.trim());
				todo.put("network", str(task, "network"));
				todo.put("status", "undo");
				todo.put("updated", task.get("created"));
				todo.put("acted", Long.valueOf(0));
			}
		}
	}

	/** The due day ("yyyy-MM-dd", its end) or time (EEE MMM dd HH:mm:ss.SSS z yyyy); today's end when none. */
	static long due(String text) throws ApiException {
		try {
			if (text.matches("\\d{4}-\\d{2}-\\d{2}")) {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text + " 23:59:59").getTime();
			}
			if (text.length() > 0) {
				return new SimpleDateFormat("EEE MMM dd HH:mm:ss.SSS z yyyy", Locale.ENGLISH).parse(text).getTime();
			}
		} catch (ParseException e) {
			throw new ApiException(400, 40000, "bad_date", "needFinishDate: " + text);
		}
		return due(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
	}

	/** An executor's mark on the task, and the matching move of the executor's to-do. */
	@SuppressWarnings("unchecked")
	private void setFinished(Map<String, Object> task, String userId, boolean finished) {
		List<String> done = (List<String>) task.get("finished");
		done.remove(userId);
		if (finished) {
			done.add(userId);
		}
		for (Map<String, Object> todo : store.table("todo").values()) {
			if (str(todo, "task").equals(str(task, "id")) && str(todo, "owner").equals(userId)) {
				moveTodo(todo, finished ? "done" : "undo");
			}
		}
	}

	private static void moveTodo(Map<String, Object> todo, String status) {
		todo.put("status", status);
		todo.put("updated", Long.valueOf(System.currentTimeMillis()));
		todo.put("acted", todo.get("updated"));
	}

	/** The to-do's action: "done" finishes the task for its owner, "ignore" sets it aside. */
	private Map<String, Object> actOnTodo(Request r, Map<String, Object> me) throws ApiException {
		String id = r.path.substring("/todo/update-status/".length()).replace(".json", "");
		Map<String, Object> todo = store.table("todo").get(id);
		if (todo == null || !str(todo, "owner").equals(str(me, "id"))) {
			throw new ApiException(404, 40400, "todo_not_found", "no to-do " + id);
		}
		if ("done".equals(r.param("actId"))) {
			setFinished(store.table("task").get(str(todo, "task")), str(me, "id"), true);
		} else if ("ignore".equals(r.param("actId"))) {
			moveTodo(todo, "ignore");
		} else {
			throw new ApiException(400, 40000, "bad_action", "no action " + r.param("actId"));
		}
		return Api.ok();
	}

	/** The user's to-dos of one status (undo, done, ignore), latest first, before max_time or after since_time. */
	private Map<String, Object> todos(Request r, Map<String, Object> me, Map<String, Object> net) {
		String status = r.param("status", "undo");
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> todo : store.table("todo").values()) {
			if (str(todo, "owner").equals(str(me, "id")) && str(todo, "network").equals(str(net, "id"))) {
				Integer n = counts.get(str(todo, "status"));
				counts.put(str(todo, "status"), Integer.valueOf(n == null ? 1 : n.intValue() + 1));
				long updated = lng(todo, "updated");
				if (str(todo, "status").equals(status) && updated < r.longParam("max_time", Long.MAX_VALUE)
						&& updated > r.longParam("since_time", 0)) {
					mine.add(todo);
				}
			}
		}
		Collections.sort(mine, Store.newestFirst("updated"));
		List<Object> items = new ArrayList<Object>();
		for (Map<String, Object> todo : page(r, mine)) {
			items.add(todoJson(todo, net));
		}
		Map<String, Object> j = Api.one("success", Boolean.TRUE);
		j.put("undoCount", counts.containsKey("undo") ? counts.get("undo") : Integer.valueOf(0));
		j.put("doneCount", counts.containsKey("done") ? counts.get("done") : Integer.valueOf(0));
		j.put("ignoreCount", counts.containsKey("ignore") ? counts.get("ignore") : Integer.valueOf(0));
		j.put("itemstotal", Integer.valueOf(items.size()));
		j.put("errormsg", "");
		j.put("items", items);
		return j;
	}

	/** TodoMessage: a task to do, with the actions its list offers. */
	private Map<String, Object> todoJson(Map<String, Object> todo, Map<String, Object> net) {
		Map<String, Object> task = store.table("task").get(str(todo, "task"));
		Map<String, Object> creator = store.users.get(str(task, "creator"));
		List<Object> actions = new ArrayList<Object>();
		if (!"done".equals(str(todo, "status"))) {
			actions.add(action("done", "完成"));
		}
		if ("undo".equals(str(todo, "status"))) {
			actions.add(action("ignore", "忽略"));
		}
		Map<String, Object> j = new LinkedHashMap<String, Object>();
		j.put("todoId", str(todo, "id"));
		j.put("networkId", str(net, "id"));
		j.put("fromType", "task");
		j.put("fromId", str(task, "id"));
		j.put("title", "任务");
		j.put("contentHead", str(creator, "name"));
		j.put("content", str(task, "content"));
		j.put("createDate", Api.dateMs(lng(task, "created")));
		j.put("updateDate", Api.dateMs(lng(todo, "updated")));
		j.put("actDate", lng(todo, "acted") == 0 ? "" : Api.dateMs(lng(todo, "acted")));
		j.put("actName", "done".equals(str(todo, "status")) ? "完成" : "ignore".equals(str(todo, "status")) ? "忽略" : "");
		j.put("fromUserId", str(creator, "id"));
		j.put("toUserId", str(todo, "owner"));
		j.put("taskCommentCount", Integer.valueOf(api.commentCount(store.statuses.get(str(task, "status")))));
		j.put("fromUser", api.user(creator));
		j.put("toUser", api.user(store.users.get(str(todo, "owner"))));
		j.put("action", actions);
		j.put("sub_domain_name", str(net, "sub_domain_name"));
		j.put("from_area", "COMPANY");
		j.put("network_name", str(net, "name"));
		j.put("groupName", groupName(task));
		j.put("groupId", str(task, "groupId"));
		return j;
	}

	/** The name the task's group has now ("" for a task of the network or a private one). */
	private String groupName(Map<String, Object> task) {
		return str(store.table("group").get(str(task, "groupId")), "name");
	}

	private static Map<String, Object> action(String id, String title) {
		Map<String, Object> j = Api.one("actId", id);
		j.put("title", title);
		return j;
	}

	/** {success, task}: the Task as DiscussTaskFragment and CreateTaskFragment read it. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> taskEnvelope(Map<String, Object> task) {
		List<Object> executors = new ArrayList<Object>();
		for (String id : (List<String>) task.get("executors")) {
			Map<String, Object> e = Api.one("user", api.user(store.users.get(id)));
			e.put("isFinish", Boolean.valueOf(((List<String>) task.get("finished")).contains(id)));
			e.put("isDirector", Boolean.FALSE);
			executors.add(e);
		}
		Map<String, Object> creator = store.users.get(str(task, "creator"));
		Map<String, Object> j = new LinkedHashMap<String, Object>();
		j.put("taskNewId", str(task, "id"));
		j.put("status", Integer.valueOf(((List<String>) task.get("finished")).containsAll((List<String>) task.get("executors")) ? 1 : 0));
		j.put("content", str(task, "content"));
		j.put("statusId", str(task, "status"));
		j.put("needFinishDate", Api.dateMs(lng(task, "due")));
		j.put("microblogId", str(task, "microblogId"));
		j.put("commentId", str(task, "commentId"));
		j.put("messageId", str(task, "messageId"));
		j.put("visibility", str(task, "visibility"));
		j.put("groupId", str(task, "groupId"));
		j.put("groupName", groupName(task));
		j.put("createUser", api.user(creator));
		j.put("createDate", Api.dateMs(lng(task, "created")));
		j.put("notifyBySMS", Boolean.FALSE);
		j.put("directorId", str(creator, "id"));
		j.put("directorName", str(creator, "name"));
		j.put("hasViewDetailPermission", Boolean.TRUE);
		j.put("executors", executors);
		j.put("attachment", new ArrayList<Object>());
		Map<String, Object> envelope = Api.one("success", Boolean.TRUE);
		envelope.put("errormsg", "");
		envelope.put("task", j);
		return envelope;
	}

	// ---- files ----

	/** A file attached to a status; its owner is the status's author. */
	@SuppressWarnings("unchecked")
	Map<String, Object> addFile(Map<String, Object> status, String name, String contentType, byte[] data) {
		Map<String, Object> f = store.add("file");
		f.put("name", name);
		f.put("contentType", contentType);
		f.put("data", data);
		f.put("owner", str(status, "user"));
		f.put("status", str(status, "id"));
		f.put("uploaded", status.get("created"));
		f.put("downloads", Integer.valueOf(0));
		f.put("readers", new ArrayList<String>());
		if (!status.containsKey("attachments")) {
			status.put("attachments", new ArrayList<String>());
		}
		((List<String>) status.get("attachments")).add(str(f, "id"));
		return f;
	}

	/** The Attachment shape of a status's files (the key "attachment" of a Status). */
	@SuppressWarnings("unchecked")
	static List<Object> attachments(Store store, Map<String, Object> status) {
		List<Object> out = new ArrayList<Object>();
		if (status.containsKey("attachments")) {
			for (String id : (List<String>) status.get("attachments")) {
				out.add(attachment(store.table("file").get(id)));
			}
		}
		return out;
	}

	private static Map<String, Object> attachment(Map<String, Object> f) {
		Map<String, Object> j = new LinkedHashMap<String, Object>();
		j.put("fileId", str(f, "id"));
		j.put("fileName", str(f, "name"));
		j.put("contentType", str(f, "contentType"));
		j.put("url", "/document/file/" + str(f, "id"));
		j.put("downloadCount", f.get("downloads"));
		j.put("fileSize", Integer.valueOf(((byte[]) f.get("data")).length));
		j.put("uploadTime", String.valueOf(lng(f, "uploaded")));
		return j;
	}

	private Map<String, Object> file(String id) throws ApiException {
		Map<String, Object> f = store.table("file").get(id);
		if (f == null) {
			throw new ApiException(404, 40400, "file_not_found", "no file " + id);
		}
		return f;
	}

	/** Who read (viewed or downloaded) the file, the latest first. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> readers(Request r) throws ApiException {
		List<Object> users = new ArrayList<Object>();
		for (String id : page(r, (List<String>) file(r.param("docId", "")).get("readers"))) {
			users.add(api.user(store.users.get(id)));
		}
		return Api.one("reader", users);
	}

	/** The files the user shared in statuses, the newest first. */
	private List<Object> sharedFiles(Request r) {
		List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : store.table("file").values()) {
			if (str(f, "owner").equals(r.param("userId"))) {
				files.add(0, f);
			}
		}
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> f : page(r, files)) {
			out.add(attachment(f));
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> read(Request r, Map<String, Object> me) throws ApiException {
		Map<String, Object> f = file(r.param("docId", ""));
		List<String> readers = (List<String>) f.get("readers");
		readers.remove(str(me, "id"));
		readers.add(0, str(me, "id"));
		if (r.path.endsWith("download.json")) {
			f.put("downloads", Integer.valueOf(((Integer) f.get("downloads")).intValue() + 1));
		}
		return Api.ok();
	}

	/** One page (page, pageSize) of the list. */
	private static <T> List<T> page(Request r, List<T> all) {
		int size = (int) r.longParam("pageSize", Api.PAGE);
		int from = (int) Math.min(all.size(), (Math.max(1, r.longParam("page", 1)) - 1) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	// ---- check-in ----

	/** The user's sign-ins in the network since midnight, the newest first. */
	private Map<String, Object> signsOfToday(Map<String, Object> me, Map<String, Object> net) {
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		List<Object> signs = new ArrayList<Object>();
		for (Map<String, Object> s : store.table("sign").values()) {
			if (str(s, "user").equals(str(me, "id")) && str(s, "network").equals(str(net, "id"))
					&& lng(s, "datetime") >= midnight.getTimeInMillis()) {
				signs.add(0, signJson(s));
			}
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("time", Long.valueOf(System.currentTimeMillis()));
		data.put("signs", signs);
		return envelope(data);
	}

	/** A sign-in at the located point; it is complete (status 1) when the point lies at a place of the network. */
	private Map<String, Object> sign(Request r, Map<String, Object> me, Map<String, Object> net) {
		Map<String, Object> s = newSign(me, net, Double.parseDouble(r.param("latitude", "0")),
				Double.parseDouble(r.param("longitude", "0")));
		if (str(s, "featurename").length() == 0) {
			s.put("featurename", r.param("featurename", ""));
		}
		return envelope(signJson(s));
	}

	/** Completes a sign-in with the place the user chose and a remark. */
	private Map<String, Object> updateSign(Request r, Map<String, Object> me) throws ApiException {
		if (r.param("featurename", null) == null) {
			throw new ApiException(400, 40000, "no_place", "featurename is required");
		}
		Map<String, Object> s = mySign(r, me);
		s.put("latitude", Double.valueOf(r.param("latitude")));
		s.put("longitude", Double.valueOf(r.param("longitude")));
		s.put("featurename", r.param("featurename"));
		s.put("featurenamedetail", r.param("featurenamedetail", ""));
		s.put("remark", r.param("remark", ""));
		s.put("status", Integer.valueOf(1));
		return envelope(signJson(s));
	}

	private Map<String, Object> mySign(Request r, Map<String, Object> me) throws ApiException {
		Map<String, Object> s = store.table("sign").get(r.param("id", ""));
		if (s == null || !str(s, "user").equals(str(me, "id"))) {
			throw new ApiException(404, 40400, "sign_not_found", "no sign-in " + r.param("id"));
		}
		return s;
	}

	private Map<String, Object> newSign(Map<String, Object> user, Map<String, Object> net, double lat, double lon) {
		Map<String, Object> s = store.add("sign");
		s.put("user", str(user, "id"));
		s.put("network", str(net, "id"));
		s.put("datetime", Long.valueOf(System.currentTimeMillis()));
		s.put("latitude", Double.valueOf(lat));
		s.put("longitude", Double.valueOf(lon));
		s.put("remark", "");
		s.put("featurename", "");
		s.put("status", Integer.valueOf(0));
		for (Map<String, Object> place : store.table("place").values()) {
			if (str(place, "network").equals(str(net, "id")) && metres(lat, lon, (Double) place.get("latitude"),
					(Double) place.get("longitude")) <= (Double) place.get("radius")) {
				s.put("featurename", place.get("name"));
				s.put("status", Integer.valueOf(1));
			}
		}
		return s;
	}

	/** Distance on the earth's surface (equirectangular; places are near). */
	static double metres(double lat1, double lon1, double lat2, double lon2) {
		double x = Math.toRadians(lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
		double y = Math.toRadians(lat2 - lat1);
		return Math.sqrt(x * x + y * y) * 6371000;
	}

	private static Map<String, Object> signJson(Map<String, Object> s) {
		Map<String, Object> j = new LinkedHashMap<String, Object>();
		j.put("id", str(s, "id"));
		j.put("content", str(s, "remark"));
		j.put("status", s.get("status"));
		j.put("datetime", s.get("datetime"));
		j.put("featurename", str(s, "featurename"));
		j.put("latitude", s.get("latitude"));
		j.put("longitude", s.get("longitude"));
		j.put("mbShare", "");
		return j;
	}

	/** {success, errorMessage, errorCode, data}. */
	private static Map<String, Object> envelope(Object data) {
		Map<String, Object> j = Api.one("success", Boolean.TRUE);
		j.put("errorMessage", "");
		j.put("errorCode", Integer.valueOf(0));
		j.put("data", data);
		return j;
	}

	// ---- apps ----

	/** A one-time login parameter for an app of the network that needs the user's authorisation. */
	private Map<String, Object> appAuth(Request r, Map<String, Object> me, Map<String, Object> net) throws ApiException {
		for (Map<String, Object> a : store.apps.values()) {
			if (str(a, "key").equals(r.param("target_key")) && str(a, "network").equals(str(net, "id"))) {
				Map<String, Object> grant = store.add("app_auth");
				grant.put("app", str(a, "id"));
				grant.put("user", str(me, "id"));
				grant.put("auth_param", store.issueToken(me)[0]);
				return Api.one("auth_param", grant.get("auth_param"));
			}
		}
		throw new ApiException(404, 40400, "app_not_found", "no app " + r.param("target_key"));
	}
}
