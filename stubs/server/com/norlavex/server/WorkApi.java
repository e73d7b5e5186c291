/*
 * Stand-in for the app's backend, the calls of one area. Work: tasks, attachments, mobile check-in, the apps tab.
 */
package com.norlavex.server;

import static com.norlavex.server.Store.str;

import java.util.Map;

class WorkApi extends Part {

	WorkApi(Api api) {
		super(api);
	}

	@Override
	Object answer(Request r, Map<String, Object> me, Map<String, Object> net) throws ApiException {
		switch (r.path) {
		case "/client/fire_invoke_url.json":
			return appAuth(r, me, net);
		default:
			return null;
		}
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
