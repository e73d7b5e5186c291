/*
 * Stand-in for the app's backend, the calls of one area. Push notifications and sharing.
 * The devices that pushes go to are in the table "device": the user's, with what the app sent (a push
 * service's reg_id and user_id, or a device_token with its alert, sound and badge settings).
 */
package com.norlavex.server;

import static com.norlavex.server.Store.str;

import java.util.Map;

class PushApi extends Part {

	PushApi(Api api) {
		super(api);
	}

	@Override
	Object answer(Request r, Map<String, Object> me, Map<String, Object> net) throws ApiException {
		if ("/client/store_device.json".equals(r.path)) {
			if (r.param("reg_id", r.param("device_token", "")).length() == 0) {
				throw new ApiException(400, 40000, "no_device", "neither reg_id nor device_token");
			}
			Map<String, Object> device = store.add("device");
			device.putAll(r.params);
			device.put("user", str(me, "id"));
			return Api.ok();
		}
		return null;
	}
}
