/*
 * Stand-in for the app's backend, the calls of one area. People: contacts, profiles, invites, groups, the company page.
 */
package com.norlavex.server;

import java.util.Map;

class PeopleApi extends Part {

	PeopleApi(Api api) {
		super(api);
	}

	@Override
	Object answer(Request r, Map<String, Object> me, Map<String, Object> net) throws ApiException {
		return null;
	}
}
