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
		return null;
	}
}
