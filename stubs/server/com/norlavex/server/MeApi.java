/*
 * Stand-in for the app's backend, the calls of one area. Me: profile, settings, app update, feedback.
 */
package com.norlavex.server;

import static com.norlavex.server.Store.str;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

class MeApi extends Part {

	static final String VERSION_CHECK = "/res/client/android/android.json";
	static final String PHOTO = "/res/photo";

	MeApi(Api api) {
		super(api);
	}

	/** Where a user's photo is served. */
	static String photoUrl(String id) {
		return "http://" + StandInServer.HOST + PHOTO + "?id=" + id;
	}

	/** Version check, its file and photos (fetched without a token); an app too old for the server is refused. */
	@Override
	Object open(Request r) throws ApiException {
		// the Android app the server offers: its newest version, the file it names, the lowest version still served
		Map<String, Object> app = store.table("client").get("android");
		if (r.fullPath.startsWith("/snsapi")) {
			String agent = r.userAgent == null ? "" : r.userAgent;
			int slash = agent.indexOf('/');
			if (slash > 0 && older(agent.substring(slash + 1).split(" ")[0], str(app, "lowestVersion"))) {
				ApiException e = new ApiException(403, 10103, "upgrade_required", "this version is no longer served, please upgrade to " + str(app, "version"));
				e.params = Json.write(Api.one("upgradeurl", "http://" + StandInServer.HOST + str(app, "fileUrl")));
				throw e;
			}
			return null;
		}
		if (VERSION_CHECK.equals(r.path)) {
			Map<String, Object> j = new LinkedHashMap<String, Object>(app);
			j.remove("file");
			j.remove("lowestVersion");
			j.put("file4GoogleUrl", str(app, "fileUrl"));
			j.put("updatePolicy", 0);
			j.put("commentUrl", "");
			return j;
		}
		if (r.path.equals(str(app, "fileUrl"))) {
			return app.get("file");
		}
		if (PHOTO.equals(r.path)) {
			Map<String, Object> photo = store.table("photos").get(r.param("id", ""));
			if (photo == null) {
				throw new ApiException(404, 40400, "not_found", "no such photo");
			}
			return photo.get("data");
		}
		return null;
	}

	/** Dotted version numbers, compared part by part. */
	static boolean older(String version, String than) {
		String[] a = version.split("\\.");
		String[] b = than.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			if (part(a, i) != part(b, i)) {
				return part(a, i) < part(b, i);
			}
		}
		return false;
	}

	/** The digits of the i-th part; a missing part is 0. */
	private static int part(String[] parts, int i) {
		String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	@Override
	@SuppressWarnings("unchecked")
	Object answer(Request r, Map<String, Object> me, Map<String, Object> net) throws ApiException {
		switch (r.path) {
		case "/account/update_profile.json":
			String name = r.param("name", "").trim();
			if (name.length() == 0 || name.length() > 20) {
				throw new ApiException(400, 40013, "invalid_name", "name length is not correct");
			}
			for (Map<String, Object> u : store.users.values()) {
				if (u != me && name.equals(str(u, "name"))) {
					throw new ApiException(400, 40014, "invalid_name", "name already exist or illegal");
				}
			}
			me.put("name", name);
			return api.user(me);
		case "/account/update_profile_image.json":
			if (r.files.isEmpty()) {
				throw new ApiException(400, 40015, "no_image", "image is missing");
			}
			Map<String, Object> photo = store.add("photos");
			photo.put("user", str(me, "id"));
			photo.put("data", r.files.get(0).data);
			me.put("profile_image_url", photoUrl(str(photo, "id")));
			return api.user(me);
		case "/users/feedback.json":
			if (r.param("content", "").trim().length() == 0) {
				throw new ApiException(400, 40016, "no_content", "content is missing");
			}
			Map<String, Object> f = store.add("feedback");
			f.put("user", str(me, "id"));
			f.put("title", r.param("title", ""));
			f.put("content", r.param("content"));
			f.put("subType", r.param("subType", ""));
			f.put("created", Long.valueOf(System.currentTimeMillis()));
			return Api.ok();
		case "/statuses/user_timeline.json":
		case "/favorites.json":
			boolean own = r.path.startsWith("/statuses");
			String userId = own ? r.param("user_id", str(me, "id")) : str(me, "id");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> s : store.statuses.values()) {
				if (str(s, "network").equals(str(net, "id")) && (own ? str(s, "user").equals(userId)
						: ((Set<String>) s.get("favorites")).contains(userId))) {
					list.add(s);
				}
			}
			return api.statusPage(r, list, me);
		default:
			return null;
		}
	}

	@Override
	void seed(Properties p, long now) {
		Map<String, Object> app = new LinkedHashMap<String, Object>();
		for (String key : new String[] { "version", "versionCode", "buildNo", "desc", "fileUrl", "lowestVersion" }) {
			app.put(key, p.getProperty("android." + key, ""));
		}
		app.put("file", p.getProperty("android.file", "").getBytes(StandardCharsets.UTF_8));
		store.table("client").put("android", app);
	}
}
