/*
 * Stand-in for the app's backend, the calls of one area. Messages and inbox: sessions and chat, @-mentions, comments and notices.
 */
package com.norlavex.server;

import java.util.Map;

class MessagesApi extends Part {

	MessagesApi(Api api) {
		super(api);
	}

	@Override
	Object answer(Request r, Map<String, Object> me, Map<String, Object> net) throws ApiException {
		return null;
	}
}
