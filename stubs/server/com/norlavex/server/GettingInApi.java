/*
 * Stand-in for the app's backend, the calls of one area. Getting in: register, password reset, third-party and WeChat login, company networks.
 */
package com.norlavex.server;

import java.util.Map;

class GettingInApi extends Part {

	GettingInApi(Api api) {
		super(api);
	}

	@Override
	Object answer(Request r, Map<String, Object> me, Map<String, Object> net) throws ApiException {
		if ("/users/check_has_set_password.json".equals(r.path)) {
			return Api.one("hasRestPassword", Store.str(me, "password").length() > 0);
		}
		return null;
	}
}
