/*
 * Stand-in for the app's backend, the calls of one area. Work: tasks, attachments, mobile check-in, the apps tab.
 */
package com.norlavex.server;

import java.util.Map;

class WorkApi extends Part {

	WorkApi(Api api) {
		super(api);
	}

	@Override
	Object answer(Request r, Map<String, Object> me, Map<String, Object> net) throws ApiException {
		return null;
	}
}
