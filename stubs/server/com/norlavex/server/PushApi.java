/*
 * Stand-in for the app's backend, the calls of one area. Push notifications and sharing.
 */
package com.norlavex.server;

import java.util.Map;

class PushApi extends Part {

	PushApi(Api api) {
		super(api);
	}

	@Override
	Object answer(Request r, Map<String, Object> me, Map<String, Object> net) throws ApiException {
		return null;
	}
}
