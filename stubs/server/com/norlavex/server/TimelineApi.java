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
		if ("/multipart/upload.json".equals(r.path)) {
			return upload(r, me);
		}
		return null;
	}

	/** Keeps the first file part, whatever its name; the answer is its id. */
	private Map<String, Object> upload(Request r, Map<String, Object> me) throws ApiException {
		if (r.files.isEmpty()) {
			throw new ApiException(400, 40000, "no_file", "the upload holds no file");
		}
		Request.Upload u = r.files.get(0);
		Map<String, Object> f = store.add("file");
		f.put("name", u.fileName);
		f.put("type", u.contentType);
		f.put("data", u.data);
		f.put("user", Store.str(me, "id"));
		return Api.one("result", Store.str(f, "id"));
	}
}
