/*
 * A mutable bean filled field by field through setters, with no parsing or checks of its own. id
 * has a setter but no getter, so it can be written and never read back through this class.
 */
package com.norlavex.client.domain;

import java.util.Date;

/**
 * A push notice shown in the desktop dialog, read from the notification intent extras.
 */
public class PushMessage {

	private String apiKey;
	private String title;
	private String id;
	private String message;
	private String uri;
	private String target_id;
	private String target_type;
	private String domain_name;
	/**
	 * setDate keeps the caller's Date object itself, so changing that object later also changes
	 * this message's date.
	 */
	private Date date;

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getTarget_id() {
		return target_id;
	}

	public void setTarget_id(String target_id) {
		this.target_id = target_id;
	}

	public String getTarget_type() {
		return target_type;
	}

	public void setTarget_type(String target_type) {
		this.target_type = target_type;
	}

	public String getDomain_name() {
		return domain_name;
	}

	public void setDomain_name(String domain_name) {
		this.domain_name = domain_name;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
