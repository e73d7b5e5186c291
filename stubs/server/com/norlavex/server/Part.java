/*
 * Stand-in for the app's backend: one area of the API (its own paths, state and seed entries).
 * Api asks each part in turn; a part answers null for a path that is not its own.
 */
package com.norlavex.server;

import java.util.Map;
import java.util.Properties;

abstract class Part {

	final Api api;
	final Store store;

	Part(Api api) {
		this.api = api;
		this.store = api.store;
	}

	/** Calls made without a login token (registration and the like). */
	Object open(Request r) throws ApiException {
		return null;
	}

	/** Calls of a logged-in user (me) in a network (net). */
	abstract Object answer(Request r, Map<String, Object> me, Map<String, Object> net) throws ApiException;

	/** Reads this area's entries of the seed file; now is the server's start time. */
	void seed(Properties p, long now) {
	}
}
