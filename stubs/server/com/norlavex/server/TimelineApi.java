/*
 * Stand-in for the app's backend, the calls of one area. Timeline and statuses: read, detail, post, drafts, topics, search, vote.
 */
package com.norlavex.server;

import java.util.Map;

class TimelineApi extends Part {

	TimelineApi(Api api) {
		super(api);
	}

	@Override
	Object answer(Request r, Map<String, Object> me, Map<String, Object> net) throws ApiException {
		return null;
	}
}
