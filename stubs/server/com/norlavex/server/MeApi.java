/*
 * Stand-in for the app's backend, the calls of one area. Me: profile, settings, app update, feedback.
 */
package com.norlavex.server;

import java.util.Map;

class MeApi extends Part {

	MeApi(Api api) {
		super(api);
	}

	@Override
	Object answer(Request r, Map<String, Object> me, Map<String, Object> net) throws ApiException {
		if ("/users/feedback.json".equals(r.path)) {
			if (r.param("content", "").trim().length() == 0) {
				throw new ApiException(400, 40016, "no_content", "content is missing");
			}
			Map<String, Object> f = store.add("feedback");
			f.put("user", Store.str(me, "id"));
			f.put("title", r.param("title", ""));
			f.put("content", r.param("content"));
			f.put("subType", r.param("subType", ""));
			return Api.ok();
		}
		return null;
	}
}
