/*
 * Stand-in for the app's backend, the calls of one area. Work: tasks, attachments, mobile check-in, the apps tab.
 */
package com.norlavex.server;

import static com.norlavex.server.Store.lng;
import static com.norlavex.server.Store.str;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

class WorkApi extends Part {

	WorkApi(Api api) {
		super(api);
	}

	@Override
	Object answer(Request r, Map<String, Object> me, Map<String, Object> net) throws ApiException {
		switch (r.path) {
		case "/client/fire_invoke_url.json":
			return appAuth(r, me, net);
		case "/document/viewDocUserList.json":
			return readers(r, me);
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
			return r.path.startsWith("/document/file/") ? file(r.path.substring("/document/file/".length())).get("text")
					: null;
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	void seed(Properties p, long now) {
		for (String n : Store.indexes(p, "file")) {
			String k = "file." + n + ".";
			Map<String, Object> f = addFile(store.statuses.get(store.seeded("status", p.getProperty(k + "status"))),
					p.getProperty(k + "name"), p.getProperty(k + "contentType", "text/plain"), p.getProperty(k + "text"));
			for (String reader : p.getProperty(k + "readers", "").split(",")) {
				if (reader.trim().length() > 0) {
					((List<String>) f.get("readers")).add(store.seeded("user", reader.trim()));
				}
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

	// ---- files ----

	/** A file attached to a status; its owner is the status's author. */
	@SuppressWarnings("unchecked")
	Map<String, Object> addFile(Map<String, Object> status, String name, String contentType, String text) {
		Map<String, Object> f = store.add("file");
		f.put("name", name);
		f.put("contentType", contentType);
		f.put("text", text);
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
		j.put("fileSize", Integer.valueOf(str(f, "text").getBytes(java.nio.charset.StandardCharsets.UTF_8).length));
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
	private Map<String, Object> readers(Request r, Map<String, Object> me) throws ApiException {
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

	/** The user's sign-ins in the network since midnight, newest first; only those with a place name. */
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
